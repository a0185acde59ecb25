/*
 * Parses a poll-group listing into PollGroupVo items after the shared status check in MfParser,
 * and also keeps serverDate. The response keys are capitalised (PgId, PgTitle and so on) and are
 * mapped onto the snake_case fields of PollGroupVo.
 */
package com.utils.json;

import com.utils.vo.DataItem;
import com.utils.vo.PollGroupVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPollGroupsParser extends MfParser {
	public List<DataItem> pollGroups;
	public String serverDate;
	
	@Override
	public int parse(String json) throws JSONException {
		JSONObject json_obj=new JSONObject(json);
		parseError(json_obj);
		if(!"00001".endsWith(code))
			return Integer.valueOf(code);
		serverDate=json_obj.getString("serverDate");
		if(json_obj.has("PollGroups")){
			JSONArray json_array=json_obj.getJSONArray("PollGroups");
			// pollGroups is only assigned for a non-empty array, so callers must allow for it
			// being null when PollGroups is missing or empty.
			if(json_array!=null && json_array.length()>0){
				pollGroups=new ArrayList<DataItem>();
				int count=json_array.length();
				for(int i=0;i<count;i++){
					JSONObject json_item=json_array.getJSONObject(i);
					PollGroupVo pg_vo=new PollGroupVo();
					// Every key read here is required; one missing key throws JSONException and
					// ends the parse with pollGroups already assigned and partly filled.
					pg_vo.pg_id=json_item.getInt("PgId");
					pg_vo.pg_title=json_item.getString("PgTitle");
					pg_vo.pg_content=json_item.getString("PgContent");
					pg_vo.pg_order=json_item.getInt("PgOrder");
					pg_vo.dest_type=json_item.getInt("DestType");
					pg_vo.dest_id=json_item.getInt("DestId");
					pg_vo.user_id=json_item.getInt("UserId");
					pg_vo.end_date=json_item.getString("PgEnd");
					pollGroups.add(pg_vo);
				}
			}
		}
		return 1;
	}

}
