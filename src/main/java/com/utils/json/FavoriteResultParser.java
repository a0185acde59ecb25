/*
 * Parses a response into ids, returning 0 when the inherited code fails the suffix check and 1
 * otherwise; validIds is read as one string only when present.
 */
package com.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteResultParser extends MfParser {
	public String ids = null;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		if(!"00001".endsWith(code)){
			return 0;	//返回错误
		}
		if(json.has("validIds")){
			ids = json.getString("validIds");
		}
		return 1;
	}
}
