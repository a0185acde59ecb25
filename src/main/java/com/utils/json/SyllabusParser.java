/*
 * Parses a timetable reply into refreshDate and a list of rows. Each array element becomes one
 * SyllabusVo holding seven day strings, Monday to Sunday, in the order the constructor takes them.
 * UpdateDate and the syllabus array are both required, and a missing one throws JSONException.
 */
package com.utils.json;

import com.utils.vo.DataItem;
import com.utils.vo.SyllabusVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyllabusParser extends MfParser {

	public String refreshDate;
	public List<DataItem> syllabus;

	@Override
	public int parse(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		refreshDate = jsonobject.getString("UpdateDate");
		JSONArray jsonarray = jsonobject.getJSONArray("syllabus");
		// An empty array skips the list creation, so syllabus stays null on a fresh parser and 1
		// is still returned.
		if (jsonarray != null && jsonarray.length() > 0) {
			syllabus = new ArrayList<DataItem>();
			SyllabusVo vo;
			int count = jsonarray.length();
			JSONObject jsonitem;
			for (int i = 0; i < count; i++) {
				jsonitem = jsonarray.getJSONObject(i);

				// Each row needs all seven day keys. A row missing slb_sunday, for example, throws
				// and leaves syllabus holding only the rows added before it.
				String slb_monday = jsonitem.getString("slb_monday");
				String slb_tuesday = jsonitem.getString("slb_tuesday");
				String slb_wednesday = jsonitem.getString("slb_wednesday");
				String slb_thursday = jsonitem.getString("slb_thursday");
				String slb_friday = jsonitem.getString("slb_friday");
				String slb_saturday = jsonitem.getString("slb_saturday");
				String slb_sunday = jsonitem.getString("slb_sunday");

				// The SyllabusVo is added to a List<DataItem>, so it has to be a DataItem.
				vo = new SyllabusVo(slb_monday, slb_tuesday, slb_wednesday,
						slb_thursday, slb_friday, slb_saturday, slb_sunday);
				syllabus.add(vo);
			}
		}
		return 1;
	}
}
