/*
 * Parses a list of appraisal records plus the server's date. serverDate is required. The array,
 * read from the key "appraise", is optional. Each element becomes an AppraiseVo stored as a
 * DataItem; id, title, user_id and date are required, and content, images and sound are copied
 * only when present.
 */
package com.utils.json.studentinfo;

import com.utils.json.MfParser;
import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.AppraiseVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAppraisesParser extends MfParser {

	public List<DataItem> appraises;
	public String serverDate;

	@Override
	public int parse(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		// This read is outside the presence check, so a reply without serverDate throws before any
		// appraisal is read.
		serverDate = jsonobject.getString("serverDate");
		if (jsonobject.has("appraise")) {
			JSONArray jsonarray = jsonobject.getJSONArray("appraise");
			// An empty or absent array leaves appraises as it was, null on a fresh parser, while
			// the method still returns 1.
			if (jsonarray != null && jsonarray.length() > 0) {
				appraises = new ArrayList<DataItem>();
				AppraiseVo vo;
				int count = jsonarray.length();
				JSONObject jsonitem;
				for (int i = 0; i < count; i++) {
					jsonitem = jsonarray.getJSONObject(i);
					vo = new AppraiseVo();
					vo.aps_id = jsonitem.getInt("aps_id");
					vo.aps_title = jsonitem.getString("aps_title");
					if (jsonitem.has("aps_content"))
						vo.aps_content = jsonitem.getString("aps_content");

					// Absent image keys keep the AppraiseVo defaults, so a list item can carry
					// between zero and six images.
					if (jsonitem.has("aps_image1"))
						vo.aps_image1 = jsonitem.getString("aps_image1");
					if (jsonitem.has("aps_image2"))
						vo.aps_image2 = jsonitem.getString("aps_image2");
					if (jsonitem.has("aps_image3"))
						vo.aps_image3 = jsonitem.getString("aps_image3");
					if (jsonitem.has("aps_image4"))
						vo.aps_image4 = jsonitem.getString("aps_image4");
					if (jsonitem.has("aps_image5"))
						vo.aps_image5 = jsonitem.getString("aps_image5");
					if (jsonitem.has("aps_image6"))
						vo.aps_image6 = jsonitem.getString("aps_image6");

					if (jsonitem.has("aps_sound"))
						vo.aps_sound = jsonitem.getString("aps_sound");
					if (jsonitem.has("aps_sound_length"))
						vo.aps_sound_length = jsonitem.getInt("aps_sound_length");
					// user_id and aps_date are required. A single bad element throws and abandons
					// a list that is already partly built.
					vo.user_id = jsonitem.getInt("user_id");
					vo.aps_date = jsonitem.getString("aps_date");
					appraises.add(vo);
				}
			}
		}
		return 1;
	}
}
