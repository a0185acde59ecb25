/*
 * Parses replies to a news item. The required newsId and newsType are read once, then each entry
 * of the optional returns array becomes a NoticeReturnVo. Returns 1 on success, or the code as an
 * int.
 */
package com.utils.json;

import com.utils.vo.DataItem;
import com.utils.vo.NoticeReturnVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticeReturnParser extends MfParser {
	public int newsId;
	public int newsType;
	public List<DataItem> chats;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}

		// Both ids are read before the array, so a missing one throws JSONException and no reply
		// is parsed.
		newsId = json.getInt("newsId");
		newsType = json.getInt("newsType");
		JSONArray arr = null;
		if(json.has("returns")){
			arr = json.getJSONArray("returns");
		}
		if(arr!=null&&arr.length()>0){
			chats = new ArrayList<DataItem>();
			int len = arr.length();
			for(int i=0;i<len;i++){
				JSONObject item = arr.getJSONObject(i);
				NoticeReturnVo vo = new NoticeReturnVo();
				// Every vo gets the same top-level newsId and newsType, so for newsId 7 each reply
				// carries 7 whatever its nr_id.
				vo.newsId = newsId;
				vo.newsType = newsType;
				vo.nr_id = item.getInt("nr_id");
				vo.nr_content = item.getString("nr_content");
				vo.nr_user_id = item.getInt("nr_user_id");
				vo.nr_class_name = item.getString("nr_class_name");
				vo.nr_date = item.getString("nr_date");
				chats.add(vo);
			}
		}
		return 1;
	}
}
