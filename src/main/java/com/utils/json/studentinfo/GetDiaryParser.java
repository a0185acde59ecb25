/*
 * Parses a single diary object into diary, after the same parseError and code check that the list
 * parsers use. diary stays null when the response has no diary key, and the method still returns
 * 1.
 */
package com.utils.json.studentinfo;

import com.utils.json.MfParser;
import com.utils.vo.studentinfo.DiaryVo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDiaryParser extends MfParser {

	public DiaryVo diary;

	@Override
	public int parse(String logcatstr) throws JSONException {
		JSONObject result = new JSONObject(logcatstr);
		parseError(result);
		
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		
		if(result.has("diary")){
			diary = new DiaryVo();
			JSONObject item = result.getJSONObject("diary");
			diary.dr_id = item.getInt("dr_id");
			diary.dr_title = item.getString("dr_title");
			// Only dr_content is optional here. Every image field, the sound and its length are
			// read with getString or getInt, so a missing one throws JSONException.
			if(item.has("dr_content")){
				diary.dr_content = item.getString("dr_content");
			}
			diary.dr_image1 = item.getString("dr_image1");
			diary.dr_image2 = item.getString("dr_image2");
			diary.dr_image3 = item.getString("dr_image3");
			diary.dr_image4 = item.getString("dr_image4");
			diary.dr_image5 = item.getString("dr_image5");
			diary.dr_image6 = item.getString("dr_image6");
			diary.dr_sound = item.getString("dr_sound");
			diary.dr_sound_length = item.getInt("dr_sound_length");
			diary.user_id = item.getInt("user_id");
			diary.dr_date = item.getString("dr_date");
		}
		
		return 1;
	}

}
