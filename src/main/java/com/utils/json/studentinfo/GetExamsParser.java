/*
 * Reads exams from a response whose top level is a bare JSON array, so there is no parseError call
 * and no code check. Each element becomes an ExamVo, with upper-case keys for id, name and update
 * date. An empty array leaves exams null and returns 1.
 */
package com.utils.json.studentinfo;

import com.utils.json.MfParser;
import com.utils.vo.DataItem;
import com.utils.vo.ExamVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetExamsParser extends MfParser {

	public List<DataItem> exams;
	public String serverDate;

	@Override
	public int parse(String logcatstr) throws JSONException {
		JSONArray result = new JSONArray(logcatstr);
		if (result == null || result.length() <= 0) {
			return 1;
		}

		exams = new ArrayList<DataItem>();
		int length = result.length();
		for (int i = 0; i < length; i++) {
			JSONObject item = result.getJSONObject(i);
			ExamVo vo = new ExamVo();
			vo.ex_id = item.getInt("EX_ID");
			vo.ex_name = item.getString("EX_NAME");
			vo.class_id = item.getInt("class_id");
			// imageUrl and ex_url are optional, and every other key throws when missing.
			if (item.has("imageUrl")) {
				vo.imageUrl = item.getString("imageUrl");
			}
			if (item.has("ex_url")) {
				vo.ex_url = item.getString("ex_url");
			}
			vo.update_date = item.getString("UPDATE_DATE");
			exams.add(vo);
		}

		return 1;
	}

}
