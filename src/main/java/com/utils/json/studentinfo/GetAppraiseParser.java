/*
 * Parses one appraisal record from the optional "appraise" section and returns 1 on success
 * whether or not the section was there. If the section is absent, appraise keeps its previous
 * value.
 */
package com.utils.json.studentinfo;

import com.utils.json.MfParser;
import com.utils.vo.studentinfo.AppraiseVo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAppraiseParser extends MfParser {

	public AppraiseVo appraise;

	@Override
	public int parse(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		if (jsonobject.has("appraise")) {
			appraise = new AppraiseVo();
			JSONObject jsonitem = jsonobject.getJSONObject("appraise");
			appraise.aps_id = jsonitem.getInt("aps_id");
			appraise.aps_title = jsonitem.getString("aps_title");
			// Only aps_content is optional. The six images, sound, sound length, user_id and date
			// are all required, so each missing one throws JSONException after appraise has
			// already been replaced.
			if (jsonitem.has("aps_content"))
				appraise.aps_content = jsonitem.getString("aps_content");
			appraise.aps_image1 = jsonitem.getString("aps_image1");
			appraise.aps_image2 = jsonitem.getString("aps_image2");
			appraise.aps_image3 = jsonitem.getString("aps_image3");
			appraise.aps_image4 = jsonitem.getString("aps_image4");
			appraise.aps_image5 = jsonitem.getString("aps_image5");
			appraise.aps_image6 = jsonitem.getString("aps_image6");
			appraise.aps_sound = jsonitem.getString("aps_sound");
			appraise.aps_sound_length = jsonitem.getInt("aps_sound_length");
			appraise.user_id = jsonitem.getInt("user_id");
			appraise.aps_date = jsonitem.getString("aps_date");
		}
		return 1;
	}
}
