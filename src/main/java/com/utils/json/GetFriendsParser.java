/*
 * Builds UserVo entries from an optional Users array. Each entry requires UserId, UserName,
 * LoginName, UserGender and UserType, while Avatar, Message and ClassId are copied only when
 * present. The entry whose id equals myId is left out of users.
 */
package com.utils.json;

import com.utils.vo.DataItem;
import com.utils.vo.UserVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendsParser extends MfParser {
	public List<DataItem> users;
	/**
	 * myId must be set before parse to exclude the caller; left at its default 0, only a user with
	 * UserId 0 is dropped.
	 */
	public int myId;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}

		if(json.has("Users")){
			JSONArray arr = json.getJSONArray("Users");
			if(arr!=null&&arr.length()>0){
				users = new ArrayList<DataItem>();
				int len = arr.length();
				for(int i=0;i<len;i++){
					JSONObject item = arr.getJSONObject(i);
					UserVo vo = new UserVo();
					vo.userId = item.getInt("UserId");
					vo.setUserName(item.getString("UserName"));
					vo.loginName = item.getString("LoginName");
					if(item.has("Avatar")){
						vo.gu_avatar = item.getString("Avatar");
					}
					vo.gu_gender = item.getInt("UserGender");
					vo.gu_type = item.getInt("UserType");
					if(item.has("Message")){
						vo.message = item.getString("Message");
					}
					if(item.has("ClassId"))
						vo.classId = item.getInt("ClassId") ;
					// When UserId equals myId, for example both 12, the vo is built and then
					// skipped, so users can end up empty but non-null.
					try{
						if(vo.userId==myId) continue;
					}catch (Exception e){}
					users.add(vo);
				}
			}
		}
		return 1;
	}
}
