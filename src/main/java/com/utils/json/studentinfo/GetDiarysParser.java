/*
 * Builds the diarys list of DiaryVo records from a response that carries a code, a required
 * serverDate and an optional diarys array. Unlike the single-diary parser, each image, the sound
 * and its length are optional per item and are left unset when absent. Only id, title, user id and
 * date are required. A missing diarys key or an empty array leaves diarys null but still returns
 * 1, the same value as a full list.
 */
package com.utils.json.studentinfo;

import com.utils.json.MfParser;
import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.DiaryVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDiarysParser extends MfParser {

	public List<DataItem> diarys;
	public String serverDate;

	@Override
	public int parse(String logcatstr) throws JSONException {
		JSONObject result = new JSONObject(logcatstr);
		parseError(result);

		// A failing code ends parsing here and is returned as an int, so a code of "2" comes back
		// as 2.
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}

		serverDate = result.getString("serverDate");
		
		if(result.has("diarys")){
			JSONArray jsonarray = result.getJSONArray("diarys");
			if (jsonarray == null || jsonarray.length() <= 0) {
				return 1;
			}

			diarys = new ArrayList<DataItem>();
			int length = jsonarray.length();
			for (int i=0; i<length; i++) {
				JSONObject item = jsonarray.getJSONObject(i);
				DiaryVo vo = new DiaryVo();
				vo.dr_id = item.getInt("dr_id");
				vo.dr_title = item.getString("dr_title");
				if(item.has("dr_content")){
					vo.dr_content = item.getString("dr_content");
				}
				if(item.has("dr_image1")){
					vo.dr_image1 = item.getString("dr_image1");
				}
				if(item.has("dr_image2")){
					vo.dr_image2 = item.getString("dr_image2");
				}
				if(item.has("dr_image3")){
					vo.dr_image3 = item.getString("dr_image3");
				}
				if(item.has("dr_image4")){
					vo.dr_image4 = item.getString("dr_image4");
				}
				if(item.has("dr_image5")){
					vo.dr_image5 = item.getString("dr_image5");
				}
				if(item.has("dr_image6")){
					vo.dr_image6 = item.getString("dr_image6");
				}
				if(item.has("dr_sound")){
					vo.dr_sound = item.getString("dr_sound");
				}
				// getInt still throws JSONException when dr_sound_length is present but not
				// numeric.
				if(item.has("dr_sound_length")){
					vo.dr_sound_length = item.getInt("dr_sound_length");
				}
				vo.user_id = item.getInt("user_id");
				vo.dr_date = item.getString("dr_date");
				diarys.add(vo);
			}
		}
		
		return 1;
	}

}
