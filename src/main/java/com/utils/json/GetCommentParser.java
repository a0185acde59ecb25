/*
 * Reads comments and the user ids attached to an ups array from one response. Each comments entry
 * becomes a CommentVo, and each ups entry contributes only its user_id. Both arrays are optional
 * and independent, and either list stays null when its array is absent or empty.
 */
package com.utils.json;

import com.utils.vo.CommentVo;
import com.utils.vo.DataItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentParser extends MfParser {
	public List<DataItem> list;
	public List<Integer> ups;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}
		// arr and len are shared by both loops; each section reassigns them before use, so the
		// order of the two blocks does not matter.
		JSONArray arr = null;
		int len = 0;
		if(json.has("comments")){
			arr = json.getJSONArray("comments");
			if(arr!=null&&arr.length()>0){
				list = new ArrayList<DataItem>();
				len = arr.length();
				for(int i=0;i<len;i++){
					JSONObject item = arr.getJSONObject(i);
					CommentVo vo = new CommentVo();
					// JSON keys and vo fields differ: from_user_id fills from_id, content fills
					// sc_content, and update_date fills create_date.
					vo.user_id = item.getInt("user_id");
					vo.from_id = item.getInt("from_user_id");
					vo.sc_content = item.getString("content");
					vo.create_date = item.getString("update_date");
					list.add(vo);
				}
			}
		}

		if(json.has("ups")){
			// Each ups element must be an object with a user_id; a bare number in the array makes
			// getJSONObject throw JSONException.
			arr = json.getJSONArray("ups");
			if(arr!=null&&arr.length()>0){
				ups = new ArrayList<Integer>();
				len = arr.length();
				for(int i=0;i<len;i++){
					JSONObject item = arr.getJSONObject(i);
					ups.add(item.getInt("user_id"));
				}
			}
		}
		return 1;
	}
}
