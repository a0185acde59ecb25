/*
 * Maps a chat response into ChatFriendVo items that carry dest_id instead of a class id.
 * ServerDate is required, and the chats array is optional. The method returns 1 after a passing
 * code check, or the code as an integer.
 */
package com.utils.json;

import com.utils.vo.ChatFriendVo;
import com.utils.vo.DataItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChatFriendParser extends MfParser {
	public String serverDate;
	public List<DataItem> chats;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		// The code must be a suffix of "00001" (for example "1") to continue; otherwise
		// Integer.valueOf turns it into the return value, so "00003" returns 3.
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}

		serverDate = json.getString("ServerDate");
		JSONArray arr = null;
		if(json.has("chats")){
			arr = json.getJSONArray("chats");
		}
		// A missing or empty chats array leaves the chats field untouched, null on a fresh parser,
		// rather than set to an empty list.
		if(arr!=null&&arr.length()>0){
			chats = new ArrayList<DataItem>();
			int len = arr.length();
			for(int i=0;i<len;i++){
				JSONObject item = arr.getJSONObject(i);
				ChatFriendVo vo = new ChatFriendVo();
				// All seven keys are mandatory per item; one absent key throws JSONException and
				// discards the items built so far.
				vo.chat_id = item.getInt("chat_id");
				vo.chat_content_type = item.getInt("chat_content_type");
				vo.chat_content = item.getString("chat_content");
				vo.sound_length = item.getInt("sound_length");
				vo.from_user_id = item.getInt("from_user_id");
				vo.chat_date = item.getString("chat_date");
				vo.dest_id = item.getInt("dest_id");
				chats.add(vo);
			}
		}
		return 1;
	}
}
