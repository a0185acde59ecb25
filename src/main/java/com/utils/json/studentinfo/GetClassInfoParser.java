/*
 * Parses one class-information record from the optional "class_information" section and returns 1
 * on success whether or not the section was there. ci_id, ci_title, user_id, class_id and ci_date
 * are required. Content and the six images are copied only when present.
 */
package com.utils.json.studentinfo;

import com.utils.json.MfParser;
import com.utils.vo.studentinfo.ClassInfoVo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClassInfoParser extends MfParser {

	public ClassInfoVo data;

	@Override
	public int parse(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		if (jsonobject.has("class_information")) {
			JSONObject jsonitem = jsonobject.getJSONObject("class_information");
			// data is replaced only after the section has been fetched as an object. If that value
			// is not an object, the method throws and the earlier record stays.
			data = new ClassInfoVo();
			data.ci_id = jsonitem.getInt("ci_id");
			// Here ci_title is required, whereas the count parser treats it as optional.
			data.ci_title = jsonitem.getString("ci_title");
			if (jsonitem.has("ci_content"))
				data.ci_content = jsonitem.getString("ci_content");

			// Image keys that are missing leave the ClassInfoVo defaults unchanged.
			if (jsonitem.has("ci_image1"))
				data.ci_image1 = jsonitem.getString("ci_image1");
			if (jsonitem.has("ci_image2"))
				data.ci_image2 = jsonitem.getString("ci_image2");
			if (jsonitem.has("ci_image3"))
				data.ci_image3 = jsonitem.getString("ci_image3");
			if (jsonitem.has("ci_image4"))
				data.ci_image4 = jsonitem.getString("ci_image4");
			if (jsonitem.has("ci_image5"))
				data.ci_image5 = jsonitem.getString("ci_image5");
			if (jsonitem.has("ci_image6"))
				data.ci_image6 = jsonitem.getString("ci_image6");
			data.user_id = jsonitem.getInt("user_id");
			data.class_id = jsonitem.getInt("class_id");
			data.ci_date = jsonitem.getString("ci_date");
		}
		return 1;
	}
}
