/*
 * Turns a homework response into HomeWorkVo entries. It requires a lowercase serverDate key, then
 * walks the optional homeworks array. The method returns 1 on a passing code check, otherwise the
 * code as an int.
 */
package com.utils.json;

import com.utils.vo.DataItem;
import com.utils.vo.HomeWorkVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeWorkParser extends MfParser {
	public String serverDate;
	public List<DataItem> homeworks;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}
		// The key here is serverDate, not the ServerDate used by the chat parsers; a missing key
		// throws JSONException before any homework is read.
		serverDate = json.getString("serverDate");

		if(json.has("homeworks")){
			JSONArray arr = json.getJSONArray("homeworks");
			if(arr!=null&&arr.length()>0){
				homeworks = new ArrayList<DataItem>();
				int len = arr.length();
				for(int i=0;i<len;i++){
					JSONObject item = arr.getJSONObject(i);
					HomeWorkVo vo = new HomeWorkVo();
					// Required per item are hw_id, hw_sound_length, hw_user_id, hw_class_id and
					// create_date. Title, content, the four image slots, sound and times are
					// optional and stay at their vo defaults when absent.
					vo.hw_id = item.getInt("hw_id");
					if(item.has("hw_title"))
						vo.hw_title = item.getString("hw_title");
					if(item.has("hw_content"))
						vo.hw_content = item.getString("hw_content");
					if(item.has("hw_image1"))
						vo.hw_image1 = item.getString("hw_image1");
					if(item.has("hw_image2"))
						vo.hw_image2 = item.getString("hw_image2");
					if(item.has("hw_image3"))
						vo.hw_image3 = item.getString("hw_image3");
					if(item.has("hw_image4"))
						vo.hw_image4 = item.getString("hw_image4");
					if(item.has("hw_sound"))
						vo.hw_sound = item.getString("hw_sound");
					// hw_sound_length is read with getInt even when hw_sound was absent, so the
					// server must always send it.
					vo.hw_sound_length = item.getInt("hw_sound_length");
					if(item.has("hw_times"))
						vo.hw_times = item.getString("hw_times");
					vo.hw_user_id = item.getInt("hw_user_id");
					vo.hw_class_id = item.getInt("hw_class_id");
					vo.create_date = item.getString("create_date");
					homeworks.add(vo);
				}
			}
		}
		return 1;
	}
}
