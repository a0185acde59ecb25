/*
 * Reads optional address and company strings, returning 0 on a failing code check rather than the
 * code itself. Fields absent from the response keep their "" default or an earlier value.
 */
package com.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFamilyInfoParser extends MfParser {
	public String address = "";
	public String company = "";
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		if(!"00001".endsWith(code)){
			return 0;	//返回错误
		}

		if(json.has("address")){
			address = json.getString("address");
		}
		if(json.has("company")){
			company = json.getString("company");
		}
		return 1;
	}
}
