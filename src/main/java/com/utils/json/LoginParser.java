/*
 * Parses a login response into the user, the user's classes and an optional ServerVo. User data
 * and classes come from the nested UserInfo object, and server details come from a sibling
 * ServerInfo object.
 */
package com.utils.json;

import com.utils.vo.ClassVo;
import com.utils.vo.ServerVo;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends MfParser
{
	public UserVo userVo;
	public List<ClassVo> classes;
	public ServerVo serverVo;
	
	@Override
	public int parse(String json) throws JSONException {
		JSONObject json_obj=new JSONObject(json);
		parseError(json_obj);
		if(!"00001".endsWith(code))
			return Integer.valueOf(code);
		
		// UserInfo is required. Its key spellings differ from GetUserInfoParser (Usertype, Avatar,
		// UserTel), and blood_type and can_search are also required here.
		JSONObject json_user=json_obj.getJSONObject("UserInfo");
		userVo=new UserVo();
		
		userVo.userId=json_user.getInt("UserId");
		userVo.loginName=json_user.getString("LoginName");
		userVo.setUserName(json_user.getString("UserRealName"));
		userVo.gu_type=json_user.getInt("Usertype");
		if(json_user.has("Avatar"))
			userVo.gu_avatar=json_user.getString("Avatar");
		userVo.gu_blood_type=json_user.getInt("blood_type");
		userVo.gu_can_search=json_user.getInt("can_search");
		if(json_user.has("UserTel"))
			userVo.userTel=json_user.getString("UserTel");
		
		// getJSONArray throws JSONException when classes is missing, unlike GetUserInfoParser,
		// which checks for the key first; an empty array still leaves classes unassigned.
		JSONArray json_array=json_user.getJSONArray("classes");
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
				
				// ClassVo's constructor takes the hierarchy from province down to class, the
				// reverse of the order in which the values are read above.
				ClassVo class_vo=new ClassVo(ProvinceId,ProvinceName,CityId,CityName,
						CountyId,CountyName,SchoolId,SchoolName,ClassId,ClassName);
				classes.add(class_vo);
			}
		}
		// ServerInfo is optional; without it serverVo is not assigned.
		if(json_obj.has("ServerInfo")){
			JSONObject json_server=json_obj.getJSONObject("ServerInfo");
			serverVo=new ServerVo();
			serverVo.serverId=json_server.getInt("serverId");
			serverVo.serverIp=json_server.getString("serverIp");
			serverVo.serverPort=json_server.getInt("serverPort");
		}
		return 1;
	}

}
