/*
 * Logs the raw response through Mlog. On success it copies four required fields into a new
 * VersionVo: ver_version, ver_content, ver_apk and update_time.
 */
package com.utils.json;

import com.utils.Mlog;
import com.utils.vo.VersionVo;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVersionParser extends MfParser
{
	public VersionVo vo;
	@Override
	public int parse(String json)throws JSONException {
		Mlog.i(json);
		JSONObject json_obj=new JSONObject(json);
		parseError(json_obj);
		if(!"00001".endsWith(code))
			return Integer.valueOf(code);
		
		vo=new VersionVo();
		vo.Version=json_obj.getString("ver_version");
		vo.Desc=json_obj.getString("ver_content");
		vo.Url=json_obj.getString("ver_apk");
		vo.Date=json_obj.getString("update_time");
		return 1;
	}
}
