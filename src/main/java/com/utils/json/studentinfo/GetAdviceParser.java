/*
 * Parses one advice record from the optional "advice" section of a status reply. On success it
 * returns 1 whether or not the section was there. If the section is absent, advice keeps its
 * previous value.
 */
package com.utils.json.studentinfo;

import com.utils.json.MfParser;
import com.utils.vo.studentinfo.AdviceVo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAdviceParser extends MfParser {

	public AdviceVo advice;

	@Override
	public int parse(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		if (jsonobject.has("advice")) {
			advice = new AdviceVo();
			JSONObject jsonitem = jsonobject.getJSONObject("advice");
			advice.adv_id = jsonitem.getInt("adv_id");
			advice.adv_title = jsonitem.getString("adv_title");
			// adv_content is the only optional key here. All six image keys and the sound keys
			// must be present, unlike in the list parser.
			if (jsonitem.has("adv_content"))
				advice.adv_content = jsonitem.getString("adv_content");
			advice.adv_image1 = jsonitem.getString("adv_image1");
			advice.adv_image2 = jsonitem.getString("adv_image2");
			advice.adv_image3 = jsonitem.getString("adv_image3");
			advice.adv_image4 = jsonitem.getString("adv_image4");
			advice.adv_image5 = jsonitem.getString("adv_image5");
			advice.adv_image6 = jsonitem.getString("adv_image6");
			advice.adv_sound = jsonitem.getString("adv_sound");
			// adv_sound_length is read as an int, so a non-numeric value throws JSONException.
			advice.adv_sound_length = jsonitem.getInt("adv_sound_length");
			advice.user_id = jsonitem.getInt("user_id");
			advice.adv_date = jsonitem.getString("adv_date");
		}
		return 1;
	}
}
