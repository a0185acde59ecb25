/*
 * Parses a class-information count and, when count is above zero, one record read from the top
 * level of the same object. It returns 1 on success, or the status as a number.
 */
package com.utils.json.studentinfo;

import com.utils.json.MfParser;
import com.utils.vo.studentinfo.ClassInfoVo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClassInfoCountParser extends MfParser {

	public int count;
	public ClassInfoVo vo;

	@Override
	public int parse(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		count = jsonobject.getInt("count");
		// With count 0 or below, no record keys are read and vo keeps its earlier value. With
		// count 3, ci_id, ci_date, user_id and class_id must all be present, while title and
		// content are optional.
		if (count > 0) {
			vo = new ClassInfoVo();
			vo.ci_id = jsonobject.getInt("ci_id");
			if (jsonobject.has("ci_title"))
				vo.ci_title = jsonobject.getString("ci_title");
			if (jsonobject.has("ci_content"))
				vo.ci_content = jsonobject.getString("ci_content");
			vo.ci_date = jsonobject.getString("ci_date");
			vo.user_id = jsonobject.getInt("user_id");
			vo.class_id = jsonobject.getInt("class_id");
		}
		return 1;
	}
}
