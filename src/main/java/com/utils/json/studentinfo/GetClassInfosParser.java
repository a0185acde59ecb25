/*
 * Turns a JSON response into a list of class-info records. The top-level object goes to
 * parseError, and then the inherited code decides whether parsing continues. On success the caller
 * reads serverDate and datas after parse returns 1. datas stays null when the classinfos key is
 * absent or its array is empty.
 */
package com.utils.json.studentinfo;

import com.utils.json.MfParser;
import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.ClassInfoVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClassInfosParser extends MfParser {

	public List<DataItem> datas;
	public String serverDate;

	@Override
	public int parse(String logcatstr) throws JSONException {
		JSONObject result = new JSONObject(logcatstr);
		parseError(result);
		
		// Parsing continues only when code is a suffix of "00001", such as "1" or "00001". Any
		// other code is returned through Integer.valueOf, so a non-numeric code throws
		// NumberFormatException.
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		
		// serverDate is required: getString throws JSONException when it is missing, before any
		// record is read.
		serverDate = result.getString("serverDate");
		
		if(result.has("classinfos")){
			JSONArray jsonarray = result.getJSONArray("classinfos");
			if (jsonarray == null || jsonarray.length() <= 0) {
				return 1;
			}
			
			datas = new ArrayList<DataItem>();
			int length = jsonarray.length();
			for (int i=0; i<length; i++) {
				JSONObject item = jsonarray.getJSONObject(i);
				ClassInfoVo vo = new ClassInfoVo();
				vo.ci_id = item.getInt("ci_id");
				vo.ci_title = item.getString("ci_title");
				// Content and the six image URLs are optional and stay unset when absent, while
				// id, title, user, class and date throw if missing.
				if(item.has("ci_content")){
					vo.ci_content = item.getString("ci_content");
				}
				if(item.has("ci_image1")){
					vo.ci_image1 = item.getString("ci_image1");
				}
				if(item.has("ci_image2")){
					vo.ci_image2 = item.getString("ci_image2");
				}
				if(item.has("ci_image3")){
					vo.ci_image3 = item.getString("ci_image3");
				}
				if(item.has("ci_image4")){
					vo.ci_image4 = item.getString("ci_image4");
				}
				if(item.has("ci_image5")){
					vo.ci_image5 = item.getString("ci_image5");
				}
				if(item.has("ci_image6")){
					vo.ci_image6 = item.getString("ci_image6");
				}
				vo.user_id = item.getInt("user_id");
				vo.class_id = item.getInt("class_id");
				vo.ci_date = item.getString("ci_date");
				datas.add(vo);
			}
		}
		
		return 1;
	}

}
