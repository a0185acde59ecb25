/*
 * Reads a required Count; when it is positive, a HomeWorkVo is built from optional top-level
 * hw_title and hw_sound. Returns 1 after the code check passes.
 */
package com.utils.json;

import com.utils.vo.HomeWorkVo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeWorkCountParser extends MfParser {
	public int hwcount;
	public HomeWorkVo vo;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}
		hwcount = json.getInt("Count");
		// A Count of 0 or less leaves vo untouched, null on a fresh parser, so callers must check
		// hwcount before reading vo.
		if(hwcount>0){
			vo = new HomeWorkVo();
			if(json.has("hw_title")) vo.hw_title = json.getString("hw_title");
			if(json.has("hw_sound")) vo.hw_sound = json.getString("hw_sound");
		}
		return 1;
	}
}
