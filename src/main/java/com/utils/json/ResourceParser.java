/*
 * Parses a resource-address reply. On the success status it stores the required top-level http and
 * file strings and returns 1; any other status is returned as its number.
 */
package com.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源地址解析
 * 
 */
public class ResourceParser extends MfParser {

	public String http, file;

	@Override
	public int parse(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		http = jsonobject.getString("http");
		file = jsonobject.getString("file");
		return 1;
	}
}
