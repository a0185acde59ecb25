/*
 * Reads one user's profile and class memberships from a flat response. The user fields sit at the
 * top level, and each class entry carries its full province, city, county and school chain, which
 * becomes one ClassVo.
 */
package com.utils.json;

import com.utils.vo.ClassVo;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoParser extends MfParser {
	public UserVo userVo;
	public String state;
	public List<ClassVo> classes;
	
	@Override
	public int parse(String json) throws JSONException {
		JSONObject json_obj=new JSONObject(json);
		parseError(json_obj);
		// Any failing code returns 0 here rather than the numeric code, so this return value alone
		// does not tell failure codes apart; the code field still holds the value.
		if(!"00001".endsWith(code))
			return 0;
		// parseError already copies this key into MfParser.state; this subclass field hides that
		// one, so both end up with the same value when the key is present.
		if(json_obj.has("state"))
			state=json_obj.getString("state");
		userVo=new UserVo();
		
		// UserId, LoginName, UserRealName and UserType are required and throw JSONException if
		// absent; avatar and mobile are optional.
		userVo.userId=json_obj.getInt("UserId");
		userVo.loginName=json_obj.getString("LoginName");
		userVo.setUserName(json_obj.getString("UserRealName"));
		if(json_obj.has("UserAvatar"))
			userVo.gu_avatar=json_obj.getString("UserAvatar");
		userVo.gu_type=json_obj.getInt("UserType");
		if(json_obj.has("UserMobile"))
			userVo.userTel=json_obj.getString("UserMobile");
		
		JSONArray json_array=null;
		if(json_obj.has("classes"))
			json_array=json_obj.getJSONArray("classes");
		if(json_array!=null && json_array.length()>0){
			classes=new ArrayList<ClassVo>();
			int count=json_array.length();
			for(int i=0;i<count;i++){
				JSONObject json_item=json_array.getJSONObject(i);
				int ClassId=json_item.getInt("ClassId");
				String ClassName=json_item.getString("ClassName");
				int SchoolId=json_item.getInt("SchoolId");
				String SchoolName=json_item.getString("SchoolName");
				int CountyId=json_item.getInt("CountyId");
				String CountyName=json_item.getString("CountyName");
				int CityId=json_item.getInt("CityId");
				String CityName=json_item.getString("CityName");
				int ProvinceId=json_item.getInt("ProvinceId");
				String ProvinceName=json_item.getString("ProvinceName");
				
				ClassVo class_vo=new ClassVo(ProvinceId,ProvinceName,CityId,CityName,
						CountyId,CountyName,SchoolId,SchoolName,ClassId,ClassName);
				classes.add(class_vo);
			}
		}
		
		return 1;
	}

}
