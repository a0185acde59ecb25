/*
 * Reads a poll-group count and, only when it is positive, creates a PollGroupVo holding the
 * optional title; with a count of 0, vo is not created.
 */
package com.utils.json;

import com.utils.vo.PollGroupVo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPollGroupCountParser extends MfParser
{
	public int pgcount;
	public PollGroupVo vo;
	@Override
	public int parse(String json) throws JSONException {
		JSONObject json_obj=new JSONObject(json);
		parseError(json_obj);
		if(!"00001".endsWith(code))
			return Integer.valueOf(code);
		pgcount=json_obj.getInt("Count");
		if(pgcount>0){
			vo=new PollGroupVo();
			if(json_obj.has("pg_title"))
				vo.pg_title=json_obj.getString("pg_title");
		}
		return 1;
	}
	

}
