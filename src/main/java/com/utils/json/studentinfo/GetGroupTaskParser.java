/*
 * Parses group records, each with an id, a name and a users string, from the groups array of a
 * JSON response after the shared code check.
 */
package com.utils.json.studentinfo;

import com.utils.json.MfParser;
import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.StdInfoGroupVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupTaskParser extends MfParser {
	public List<DataItem> datas;

	@Override
	public int parse(String logcatstr) throws JSONException {
		JSONObject result = new JSONObject(logcatstr);
		parseError(result);

		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}

		// groups is required: getJSONArray throws JSONException when the key is missing. An empty
		// array just leaves datas null and returns 1.
		JSONArray jsonarray = result.getJSONArray("groups");
		if (jsonarray != null && jsonarray.length() > 0) {
			datas = new ArrayList<DataItem>();
			int length = jsonarray.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = jsonarray.getJSONObject(i);
				StdInfoGroupVo vo = new StdInfoGroupVo();
				vo.vg_id = item.getInt("vg_id");
				vo.vg_name = item.getString("vg_name");
				vo.vg_users = item.getString("vg_users");
				datas.add(vo);
			}
		}

		return 1;
	}
}
