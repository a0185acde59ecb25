/*
 * Parses the reply to a health-record upload. Any failing status returns 0, not its number.
 * Success returns 1 whether or not the optional health section filled id, h_url and h_date.
 */
package com.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康记录上传
 * 
 */
public class SendHealthParser extends MfParser {

	/**
	 * -1 and null stay in place when no health section arrives, unless an earlier call on the same
	 * parser already set them.
	 */
	public int id = -1;
	public String h_url = null;
	public String h_date = null;

	@Override
	public int parse(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return 0;
		}
		if (jsonobject.has("health")) {
			JSONObject jsonitem = jsonobject.getJSONObject("health");
			id = jsonitem.getInt("h_id");
			h_url = jsonitem.getString("h_url");
			h_date = jsonitem.getString("h_date");
		}
		return 1;
	}
}
