/*
 * Builds NewsVo entries from the array under the newes key, after reading the required serverDate
 * string. Each item needs id, title, subtitle, destination type and id, and publish_date. Image
 * and url are optional.
 */
package com.utils.json;

import com.utils.vo.DataItem;
import com.utils.vo.NewsVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNewsesParser extends MfParser {
	public String serverDate;
	public List<DataItem> newses;
	public int parse(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		parseError(json);
		if(!"00001".endsWith(code)){
			return Integer.valueOf(code);	//返回错误
		}

		serverDate = json.getString("serverDate");
		// newses stays null when the newes key is absent or its array is empty; it is never set to
		// an empty list.
		if(json.has("newes")){
			JSONArray arr = json.getJSONArray("newes");
			if(arr!=null&&arr.length()>0){
				newses = new ArrayList<DataItem>();
				int len = arr.length();
				for(int i=0;i<len;i++){
					JSONObject item = arr.getJSONObject(i);
					NewsVo vo = new NewsVo();
					vo.news_id = item.getInt("news_id");
					vo.news_title = item.getString("news_title");
					vo.news_subtitle = item.getString("news_subtitle");
					// news_image and news_url keep the vo defaults when absent, so callers should
					// allow for unset values.
					if(item.has("news_image"))
						vo.news_image = item.getString("news_image");
					if(item.has("news_url"))
						vo.news_url = item.getString("news_url");
					vo.news_dest_type = item.getInt("news_dest_type");
					vo.news_dest_id = item.getInt("news_dest_id");
					vo.publish_date = item.getString("publish_date");
					newses.add(vo);
				}
			}
		}
		return 1;
	}
}
