/*
 * Parses the Users array of a relation response into GlbUserAttachItem entries after the shared
 * Code check. users is only assigned when the array is present and non-empty.
 */
package com.utils.json;

import com.utils.vo.DataItem;
import com.utils.vo.GlbUserAttachItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRelationParser extends MfParser {
	public List<DataItem> users;
	
	@Override
	public int parse(String json) throws JSONException {
		JSONObject json_obj=new JSONObject(json);
		parseError(json_obj);
		if(!"00001".endsWith(code))
			return Integer.valueOf(code);
		if(json_obj.has("Users")){
			JSONArray json_array=json_obj.getJSONArray("Users");
			if(json_array!=null && json_array.length()>0){
				users=new ArrayList<DataItem>();
				int count=json_array.length();
				for(int i=0;i<count;i++){
					JSONObject json_item=json_array.getJSONObject(i);
					GlbUserAttachItem gua_item=new GlbUserAttachItem();
					// All seven keys are required. user_status is read as a string while
					// gua_status is read as an int, so a response that swaps their types throws
					// JSONException on gua_status.
					gua_item.gua_id=json_item.getInt("gua_id");
					gua_item.user_id=json_item.getInt("user_id");
					gua_item.user_name=json_item.getString("user_name");
					gua_item.user_tel=json_item.getString("user_tel");
					gua_item.user_status=json_item.getString("user_status");
					gua_item.gua_status=json_item.getInt("gua_status");
					gua_item.gua_date=json_item.getString("gua_date");
					users.add(gua_item);
				}
			}
		}
		return 1;
	}

}
