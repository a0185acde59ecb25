/*
 * Parses a chat list into ChatClassVo items together with the server date. The date key here is
 * ServerDate with a capital S, unlike the serverDate key that the notice and poll-group parsers
 * read.
 */
package com.utils.json;

import com.utils.vo.ChatClassVo;
import com.utils.vo.DataItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetReturnParser extends MfParser
{
	public List<DataItem> chats;
	public String serverDate;
	
	@Override
	public int parse(String json) throws JSONException {
		JSONObject json_obj=new JSONObject(json);
		parseError(json_obj);
		if(!"00001".endsWith(code))
			return Integer.valueOf(code);
		
		serverDate=json_obj.getString("ServerDate");
		// json_array starts as null, so the single null-or-empty check below covers both a missing
		// chats key and an empty array; in either case chats is not assigned.
		JSONArray json_array=null;
		if(json_obj.has("chats")){
			json_array=json_obj.getJSONArray("chats");
		}
		if(json_array!=null && json_array.length()>0){
			chats=new ArrayList<DataItem>();
			int count=json_array.length();
			for(int i=0;i<count;i++){
				JSONObject json_item=json_array.getJSONObject(i);
				ChatClassVo chat_item=new ChatClassVo();
				chat_item.chat_id=json_item.getInt("chat_id");
				chat_item.chat_content_type=json_item.getInt("chat_content_type");
				chat_item.chat_content=json_item.getString("chat_content");
				chat_item.sound_length=json_item.getInt("sound_length");
				chat_item.from_user_id=json_item.getInt("from_user_id");
				chat_item.chat_date=json_item.getString("chat_date");
				chat_item.class_id=json_item.getInt("class_id");
				
				chats.add(chat_item);
			}
		}
		return 1;
	}

}
