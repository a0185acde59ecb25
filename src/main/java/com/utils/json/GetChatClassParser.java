/*
 * Turns a chat response into ChatClassVo items. After the inherited code check it reads the
 * required ServerDate string, then maps each object in the optional chats array to a vo that
 * carries class_id. Returns 1 on success, or the code as an integer otherwise.
 */
package com.utils.json;

import com.utils.vo.ChatClassVo;
import com.utils.vo.DataItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChatClassParser extends MfParser {
	public String serverDate;
	public List<DataItem> chats;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		// Parsing continues only for a code that is a suffix of "00001", such as "00001" or "1".
		// Any other code is returned as its integer value, so "00002" gives 2, and a code that is
		// not numeric throws NumberFormatException.
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}

		serverDate = json.getString("ServerDate");
		JSONArray arr = null;
		if(json.has("chats")){
			arr = json.getJSONArray("chats");
		}
		// chats is assigned only when the array exists and is non-empty. Otherwise it stays null,
		// and a reused parser keeps the list from an earlier call.
		if(arr!=null&&arr.length()>0){
			chats = new ArrayList<DataItem>();
			int len = arr.length();
			for(int i=0;i<len;i++){
				JSONObject item = arr.getJSONObject(i);
				ChatClassVo vo = new ChatClassVo();
				// Every key read here is required: getInt or getString throws JSONException on a
				// missing key and aborts the whole parse partway through the loop.
				vo.chat_id = item.getInt("chat_id");
				vo.chat_content_type = item.getInt("chat_content_type");
				vo.chat_content = item.getString("chat_content");
				vo.sound_length = item.getInt("sound_length");
				vo.from_user_id = item.getInt("from_user_id");
				vo.chat_date = item.getString("chat_date");
				vo.class_id = item.getInt("class_id");
				chats.add(vo);
			}
		}
		return 1;
	}
}
