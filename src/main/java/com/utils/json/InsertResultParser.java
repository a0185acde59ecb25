/*
 * Reports the id returned by an insert. A fresh parser keeps id at -1 when the response has no id
 * key, and a failing code returns 0 instead of the code.
 */
package com.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertResultParser extends MfParser {
	public int id=-1;
	
	@Override
	public int parse(String json) throws JSONException {
		JSONObject json_obj=new JSONObject(json);
		parseError(json_obj);
		if(!"00001".endsWith(code))
			return 0;
		if(json_obj.has("id"))
			id=json_obj.getInt("id");
		
		return 1;
	}

}
