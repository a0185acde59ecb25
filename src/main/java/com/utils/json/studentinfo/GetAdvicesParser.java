/*
 * Parses a list of advice records plus the server's date. serverDate is required. The "advices"
 * array is optional, and each element becomes an AdviceVo stored as a DataItem. Elements need
 * adv_id, adv_title, user_id and adv_date. Content, images and sound are filled only when present.
 */
package com.utils.json.studentinfo;

import com.utils.json.MfParser;
import com.utils.vo.DataItem;
import com.utils.vo.studentinfo.AdviceVo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdvicesParser extends MfParser {

	public List<DataItem> advices;
	public String serverDate;

	@Override
	public int parse(String resource) throws JSONException {
		JSONObject jsonobject = new JSONObject(resource);
		parseError(jsonobject);
		if (!"00001".endsWith(code)) {
			return Integer.valueOf(code);
		}
		// serverDate is read before the list and outside any presence check, so a reply without it
		// throws even when the advices are well formed.
		serverDate = jsonobject.getString("serverDate");
		if (jsonobject.has("advices")) {
			JSONArray jsonarray = jsonobject.getJSONArray("advices");
			// A missing or empty array leaves advices untouched, so it is null on a fresh parser
			// or still holds the previous list.
			if (jsonarray != null && jsonarray.length() > 0) {
				advices = new ArrayList<DataItem>();
				AdviceVo vo;
				int count = jsonarray.length();
				JSONObject jsonitem;
				for (int i = 0; i < count; i++) {
					jsonitem = jsonarray.getJSONObject(i);
					vo = new AdviceVo();
					vo.adv_id = jsonitem.getInt("adv_id");
					vo.adv_title = jsonitem.getString("adv_title");
					if (jsonitem.has("adv_content"))
						vo.adv_content = jsonitem.getString("adv_content");
					// Absent media keys leave the AdviceVo defaults as they are. A record with
					// only adv_image1, for example, keeps its defaults for images two to six.
					if (jsonitem.has("adv_image1"))
						vo.adv_image1 = jsonitem.getString("adv_image1");
					if (jsonitem.has("adv_image2"))
						vo.adv_image2 = jsonitem.getString("adv_image2");
					if (jsonitem.has("adv_image3"))
						vo.adv_image3 = jsonitem.getString("adv_image3");
					if (jsonitem.has("adv_image4"))
						vo.adv_image4 = jsonitem.getString("adv_image4");
					if (jsonitem.has("adv_image5"))
						vo.adv_image5 = jsonitem.getString("adv_image5");
					if (jsonitem.has("adv_image6"))
						vo.adv_image6 = jsonitem.getString("adv_image6");
					if (jsonitem.has("adv_sound"))
						vo.adv_sound = jsonitem.getString("adv_sound");
					if (jsonitem.has("adv_sound_length"))
						vo.adv_sound_length = jsonitem.getInt("adv_sound_length");
					// These two keys have no presence check, so one element without user_id throws
					// and discards the whole parse partway through.
					vo.user_id = jsonitem.getInt("user_id");
					vo.adv_date = jsonitem.getString("adv_date");
					advices.add(vo);
				}
			}
		}
		return 1;
	}
}
