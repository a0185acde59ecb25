/*
 * Turns a notices response into NoticeVo objects. parse first lets MfParser.parseError fill code;
 * unless the code passes the success check, it returns that code as a number. Otherwise it stores
 * serverDate and builds the notices list. Results are left in public fields for the caller to read
 * after parse returns 1.
 */
package com.utils.json;

import com.utils.vo.DataItem;
import com.utils.vo.NoticeVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticesParser extends MfParser
{
	public String serverDate;
	public List<DataItem> notices;
	
	@Override
	public int parse(String json) throws JSONException {
		JSONObject json_obj=new JSONObject(json);
		parseError(json_obj);
		// "00001".endsWith(code) passes for "00001" and also for its suffixes such as "1" or "01";
		// a code like "00003" makes parse return 3.
		if(!"00001".endsWith(code))
			return Integer.valueOf(code);
		
		serverDate=json_obj.getString("serverDate");
		if(json_obj.has("notices")){
			JSONArray json_array=json_obj.getJSONArray("notices");
			// notices is only assigned when the array has entries, so an absent or empty array
			// leaves the field as it was before the call.
			if(json_array!=null && json_array.length()>0){
				notices=new ArrayList<DataItem>();
				int count=json_array.length();
				for(int i=0;i<count;i++){
					JSONObject json_item=json_array.getJSONObject(i);
					NoticeVo item=new NoticeVo();
					
					item.nt_id=json_item.getInt("nt_id");
					// The title, content, image and sound fields are optional and keep NoticeVo's
					// defaults when absent; the numeric fields and create_date below are required
					// and throw JSONException if missing.
					if(json_item.has("nt_title"))
						item.nt_title=json_item.getString("nt_title");
					if(json_item.has("nt_content"))
						item.nt_content=json_item.getString("nt_content");
					if(json_item.has("nt_image1"))
						item.nt_image1=json_item.getString("nt_image1");
					if(json_item.has("nt_image2"))
						item.nt_image2=json_item.getString("nt_image2");
					if(json_item.has("nt_image3"))
						item.nt_image3=json_item.getString("nt_image3");
					if(json_item.has("nt_image4"))
						item.nt_image4=json_item.getString("nt_image4");
					if(json_item.has("nt_sound"))
						item.nt_sound=json_item.getString("nt_sound");
					
					item.nt_sound_length=json_item.getInt("nt_sound_length");
					item.nt_user_id=json_item.getInt("nt_user_id");
					item.nt_dest_type=json_item.getInt("nt_dest_type");
					item.nt_dest_id=json_item.getInt("nt_dest_id");
					item.create_date=json_item.getString("create_date");
					
					notices.add(item);
				}
			}
		}
		return 1;
	}

}
