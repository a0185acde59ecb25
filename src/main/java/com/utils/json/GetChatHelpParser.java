/*
 * Builds ChatHelpVo items from a chat response, reading both dest_id and chat_type for each entry.
 * It requires ServerDate and accepts an optional chats array. A passing code check returns 1, and
 * any other code is returned converted to int.
 */
package com.utils.json;

import com.utils.vo.ChatHelpVo;
import com.utils.vo.DataItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChatHelpParser extends MfParser {
	public String serverDate;
	public List<DataItem> chats;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		// Only codes that are suffixes of "00001" pass; a code of "00004" makes the method return
		// 4 before ServerDate is read.
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}

		serverDate = json.getString("ServerDate");
		JSONArray arr = null;
		if(json.has("chats")){
			arr = json.getJSONArray("chats");
		}
		// chats is replaced only when at least one entry arrives, so callers must treat null as
		// "no chats" on a new parser.
		if(arr!=null&&arr.length()>0){
			chats = new ArrayList<DataItem>();
			int len = arr.length();
			for(int i=0;i<len;i++){
				JSONObject item = arr.getJSONObject(i);
				ChatHelpVo vo = new ChatHelpVo();
				vo.chat_id = item.getInt("chat_id");
				vo.chat_content_type = item.getInt("chat_content_type");
				vo.chat_content = item.getString("chat_content");
				vo.sound_length = item.getInt("sound_length");
				vo.from_user_id = item.getInt("from_user_id");
				vo.chat_date = item.getString("chat_date");
				vo.dest_id = item.getInt("dest_id");
				// chat_type is the one key beyond the friend variant; like the others it is
				// required, and its absence throws JSONException.
				vo.chat_type = item.getInt("chat_type");
				chats.add(vo);
			}
		}
		return 1;
	}
}
