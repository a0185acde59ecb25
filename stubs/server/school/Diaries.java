package school;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: growth diaries. A diary is kept with the users its sender
 * let see it (dr_visible: the chosen friends and the members of the chosen groups), listed to its
 * sender and to those users, newest first ten at a time; the sender deletes it, and a user it was
 * shared with takes it off their own list.
 */
public class Diaries {

	static void register(SchoolServer server) {
		Store store = server.store;
		server.register("/service/StudentInfo/PostDiary.svc", form -> {
			JSONObject diary = new JSONObject().put("user_id", Integer.parseInt(form.get("user_id")))
					.put("dr_title", form.get("dr_title")).put("dr_content", form.get("dr_content"))
					.put("dr_visible", form.getOrDefault("dr_visible", "")).put("dr_date", Chat.now());
			diary.putOpt("dr_sound", form.get("dr_sound"));
			if (form.get("dr_sound_length") != null) {
				diary.put("dr_sound_length", Integer.parseInt(form.get("dr_sound_length")));
			}
			for (int i = 1; i <= 6; i++) {
				diary.putOpt("dr_image" + i, form.get("dr_image" + i));
			}
			return Accounts.ok().put("id", store.insert("diaries", "dr_id", diary).getInt("dr_id")).toString();
		});
		server.register("/service/StudentInfo/DiariesBySender.svc",
				form -> page(store, form, row -> row.optString("user_id").equals(form.get("user_id"))));
		server.register("/service/StudentInfo/DiariesByVisible.svc",
				form -> page(store, form, row -> visible(row).contains(form.get("user_id"))));
		server.register("/service/StudentInfo/DeleteDiary.svc", form -> {
			String id = form.get("diray_id");
			if (store.find("diaries", "dr_id", id) == null) {
				return Accounts.error("00002", "日记不存在");
			}
			store.remove("diaries", row -> row.optString("dr_id").equals(id));
			return Accounts.ok().toString();
		});
		server.register("/service/StudentInfo/DeleteDiaryByVisible.svc", form -> {
			JSONObject diary = store.find("diaries", "dr_id", form.get("dr_id"));
			if (diary == null || !visible(diary).contains(form.get("user_id"))) {
				return Accounts.error("00002", "日记不存在");
			}
			List<String> users = new java.util.ArrayList<String>(visible(diary));
			users.remove(form.get("user_id"));
			diary.put("dr_visible", String.join(",", users));
			return Accounts.ok().toString();
		});
	}

	/** The ids of the users a diary is shared with. */
	static List<String> visible(JSONObject diary) {
		return Arrays.asList(diary.optString("dr_visible").replace(" ", "").split(","));
	}

	/** The diaries that match, newest first, from start to end, as GetDiarysParser reads them. */
	private static String page(Store store, java.util.Map<String, String> form, Predicate<JSONObject> match)
			throws Exception {
		List<JSONObject> found = store.all("diaries", match);
		JSONArray diaries = new JSONArray();
		int end = Math.min(Integer.parseInt(form.get("end")), found.size());
		for (int i = Integer.parseInt(form.get("start")); i < end; i++) {
			diaries.put(found.get(found.size() - 1 - i));
		}
		return Accounts.ok().put("serverDate", Chat.now()).put("diarys", diaries).toString();
	}
}
