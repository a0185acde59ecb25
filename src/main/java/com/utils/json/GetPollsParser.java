/*
 * Builds PollVo objects, each with its PollChoiceVo answers, from the array the response calls
 * PollGroups. Each choice copies the poll_id of its parent poll. Unlike the notice and poll-group
 * parsers, no serverDate is read.
 */
package com.utils.json;

import com.utils.vo.DataItem;
import com.utils.vo.PollChoiceVo;
import com.utils.vo.PollVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPollsParser extends MfParser {
	public List<DataItem> polls;
	
	@Override
	public int parse(String json) throws JSONException {
		JSONObject json_obj=new JSONObject(json);
		parseError(json_obj);
		if(!"00001".endsWith(code))
			return Integer.valueOf(code);
		if(json_obj.has("PollGroups")){
			JSONArray json_array=json_obj.getJSONArray("PollGroups");
			if(json_array!=null && json_array.length()>0){
				polls=new ArrayList<DataItem>();
				int count=json_array.length();
				for(int i=0;i<count;i++){
					JSONObject json_item=json_array.getJSONObject(i);
					PollVo poll=new PollVo();
					poll.poll_id=json_item.getInt("PollId");
					poll.poll_type=json_item.getInt("PollType");
					poll.poll_title=json_item.getString("PollTitle");
					// PollText is read as an int, so a non-numeric value there throws
					// JSONException.
					poll.poll_text=json_item.getInt("PollText");
					if(json_item.has("PollImage"))
						poll.poll_image=json_item.getString("PollImage");
					// Both branches add the poll, so a poll without PollChoices is still listed;
					// only the loop that appends choices is skipped. An empty PollChoices array
					// likewise adds the poll with no choices.
					if(json_item.has("PollChoices")){
						JSONArray json_choices=json_item.getJSONArray("PollChoices");
						int choices_count=json_choices.length();
						for(int j=0;j<choices_count;j++){
							JSONObject json_choice=json_choices.getJSONObject(j);
							PollChoiceVo choice=new PollChoiceVo();
							choice.choice_id=json_choice.getInt("ChoiceId");
							choice.choice_title=json_choice.getString("ChoiceTitle");
							choice.choice_count=json_choice.getInt("ChoiceCount");
							choice.poll_id=poll.poll_id;
							poll.choices.add(choice);
						}
						polls.add(poll);
					}else
						polls.add(poll);
				}
			}
		}
		return 1;
	}

}
