package com.utils.json;

import com.utils.vo.ChatClassVo;
import com.utils.vo.ChatFriendVo;
import com.utils.vo.ChatHelpVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unread summary for class, help and friend chats. Fields are not reset here, so a reused instance
 * keeps values from the previous parse for any section the reply omits.
 */
public class GetChatCountParser extends MfParser {
	public int countClass;
	public ChatClassVo chatClass;
	public int countHelp;
	public ChatHelpVo chatHelp;
	public List<ChatFriendVo> chatFriends;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}
		if(json.has("class")){
			JSONObject temp = json.getJSONObject("class");
			countClass = temp.getInt("count_class");
			// The latest-message fields are only read, and then required, when the count is
			// positive; a zero count creates no ChatClassVo.
			if(countClass>0){
				chatClass = new ChatClassVo();
				chatClass.chat_id = temp.getInt("chat_id");
				chatClass.chat_content_type = temp.getInt("chat_content_type");
				chatClass.chat_content = temp.getString("chat_content");
				chatClass.sound_length = temp.getInt("sound_length");
				chatClass.from_user_id= temp.getInt("from_user_id");
				chatClass.chat_date= temp.getString("chat_date");
				chatClass.class_id = temp.getInt("class_id");
			}
		}
		if(json.has("help")){
			JSONObject temp = json.getJSONObject("help");
			countHelp = temp.getInt("count_help");
			if(countHelp>0){
				chatHelp = new ChatHelpVo();
				chatHelp.chat_id = temp.getInt("chat_id");
				chatHelp.chat_content_type = temp.getInt("chat_content_type");
				chatHelp.chat_content = temp.getString("chat_content");
				chatHelp.sound_length = temp.getInt("sound_length");
				chatHelp.from_user_id= temp.getInt("from_user_id");
				chatHelp.chat_date= temp.getString("chat_date");
				chatHelp.dest_id = temp.getInt("dest_id");
				chatHelp.chat_type = temp.getInt("chat_type");
			}
		}
		if(json.has("friend")){
			JSONArray arr = json.getJSONArray("friend");
			if(arr!=null&&arr.length()>0){
				int len = arr.length();
				for(int i=0;i<len;i++){
					JSONObject temp = arr.getJSONObject(i);
					int count = temp.getInt("count_friend");
					// Friend entries with a zero count are dropped; the list is created on the
					// first kept entry, so it stays null when none qualify.
					if(count>0){
						if(chatFriends==null) {
							chatFriends = new ArrayList<ChatFriendVo>();
						}
						ChatFriendVo vo = new ChatFriendVo();
						vo.count = count;
						vo.chat_id = temp.getInt("chat_id");
						vo.chat_content_type = temp.getInt("chat_content_type");
						vo.chat_content = temp.getString("chat_content");
						vo.sound_length = temp.getInt("sound_length");
						vo.from_user_id= temp.getInt("from_user_id");
						vo.chat_date= temp.getString("chat_date");
						vo.dest_id = temp.getInt("dest_id");
						chatFriends.add(vo);
					}
				}
			}
		}
		return 1;
	}
}
