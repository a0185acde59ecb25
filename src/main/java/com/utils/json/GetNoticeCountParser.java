/*
 * Reads a required Count and, when it is positive, builds a NoticeVo from the optional nt_title
 * and nt_sound. A Count of 0 leaves vo as it was, null on a fresh parser.
 */
package com.utils.json;

import com.utils.vo.NoticeVo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticeCountParser extends MfParser {
	public int ntcount;
	public NoticeVo vo;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}
		ntcount = json.getInt("Count");
		if(ntcount>0){
			vo = new NoticeVo();
			if(json.has("nt_title")) vo.nt_title = json.getString("nt_title");
			if(json.has("nt_sound")) vo.nt_sound = json.getString("nt_sound");
		}
		return 1;
	}
}
