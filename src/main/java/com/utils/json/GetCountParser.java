/*
 * Returns the response's required count field in count after the inherited code check; a failing
 * code is returned as an int, and a missing count throws JSONException.
 */
package com.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCountParser extends MfParser {
	public int count;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}
		count = json.getInt("count");
		return 1;
	}
}
