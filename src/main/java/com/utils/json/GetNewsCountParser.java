/*
 * Reads two optional sections, global and local, each holding a count and a summary NewsVo. The
 * two are handled identically and independently, so a response may carry either, both or neither.
 * Returns 1 on a passing code check, or the code as an int.
 */
package com.utils.json;

import com.utils.vo.NewsVo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsCountParser extends MfParser {
	public int localCount;
	public int globalCount;
	public NewsVo localVo;
	public NewsVo globalVo;
	public int parse(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		parseError(obj);
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}
		// When a section is missing, its count keeps 0 or an earlier value and its vo stays null.
		// Inside a present section, the count key, news_title, news_subtitle and publish_date are
		// all required.
		if(obj.has("global")){
			JSONObject json = obj.getJSONObject("global");
			globalCount = json.getInt("globalCount");
			globalVo = new NewsVo();
			globalVo.news_title = json.getString("news_title");
			globalVo.news_subtitle = json.getString("news_subtitle");
			globalVo.publish_date = json.getString("publish_date");
		}

		// The count key is named after its section, localCount here versus globalCount above, so
		// the keys are not interchangeable.
		if(obj.has("local")){
			JSONObject json = obj.getJSONObject("local");
			localCount = json.getInt("localCount");
			localVo = new NewsVo();
			localVo.news_title = json.getString("news_title");
			localVo.news_subtitle = json.getString("news_subtitle");
			localVo.publish_date = json.getString("publish_date");
		}
		return 1;
	}
}
