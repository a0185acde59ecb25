/*
 * Builds healths from the optional healths array after the shared code check and a required
 * serverDate. It maps h_createtime to h_date and h_imageUrl to h_thumb.
 */
package com.utils.json.studentinfo;

import com.utils.json.MfParser;
import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.HealthVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHealthsParser extends MfParser {
	
	public List<DataItem> healths;
	public String serverDate;

	@Override
	public int parse(String logcatstr) throws JSONException {
		JSONObject result = new JSONObject(logcatstr);
		parseError(result);
		
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		
		serverDate = result.getString("serverDate");
		
		if(result.has("healths")){
			JSONArray jsonarray = result.getJSONArray("healths");
			if(jsonarray != null && jsonarray.length() > 0){
				healths = new ArrayList<DataItem>();
				int length = jsonarray.length();
				for(int i=0; i<length; i++){
					JSONObject item = jsonarray.getJSONObject(i);
					HealthVo vo = new HealthVo();
					vo.h_id = item.getInt("h_id");
					vo.h_title = item.getString("h_title");
					vo.user_id = item.getInt("user_id");
					vo.h_date = item.getString("h_createtime");
					if(item.has("h_imageUrl")){
						vo.h_thumb = item.getString("h_imageUrl");
					}
					// An item is added only when it has h_htmlUrl. Items without it are parsed and
					// then dropped, so healths can end up an empty list rather than null when none
					// qualify.
					if(item.has("h_htmlUrl")){
						vo.h_url = item.getString("h_htmlUrl");
						healths.add(vo);
					}
				}
			}
		}
		
		return 1;
	}

}
