/*
 * Base for the response parsers. parseError copies the common Code, Message and state fields, and
 * this parse is the default for responses that carry nothing else. The subclasses shown override
 * parse, call parseError first, apply the same success check and then read their own keys.
 */
package com.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

public class MfParser
{
	public String code;
	public String message;
	public String state;
	
	/**
	 * A missing Code is caught and only printed, leaving code unchanged, so the success check that
	 * callers run next uses whatever value code held.
	 */
	protected void parseError(JSONObject json_obj){
		try {
			this.code=json_obj.getString("Code");
			if(json_obj.has("Message"))
				this.message=json_obj.getString("Message");
			if(json_obj.has("state"))
				this.state=json_obj.getString("state");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int parse(String json) throws JSONException{
		JSONObject json_obj=new JSONObject(json);
		parseError(json_obj);
		// Integer.valueOf throws NumberFormatException for a non-numeric code; "00002" returns 2.
		if(!"00001".endsWith(code))
			return Integer.valueOf(code);
		return 1;
	}
}
