package school;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: teachers' reviews (appraise) and parents' wishes (advice).
 * Each is kept as posted (text, pictures, a sound) with the date it is posted for; a review is
 * seen by its sender, the students it is for (aps_dest) and their parents, a wish by its sender,
 * the child it is for (adv_dest) and the users its sender chose (adv_visible). They are listed
 * newest first, from start to end, and deleted by their id.
 */
public class Reviews {

	static void register(SchoolServer server) {
		Store store = server.store;
		server.register("/service/prompt/appraise/Addappraise.svc", form -> post(store, "appraises", "aps", form));
		server.register("/service/prompt/appraise/Queryappraise.svc",
				form -> list(store, "appraises", "aps", "appraise", form, (review, user) -> {
					for (String student : ids(review, "aps_dest")) {
						JSONObject row = store.find("users", "UserId", student);
						if (student.equals(user) || row != null && ids(row, "parents").contains(user)) {
							return true;
						}
					}
					return false;
				}));
		server.register("/service/StudentInfo/DeleteAppraise.svc",
				form -> delete(store, "appraises", "aps_id", form.get("appraise_id")));
		server.register("/service/StudentInfo/PostAdvice.svc", form -> post(store, "advices", "adv", form));
		server.register("/service/StudentInfo/AdvicesByVisible.svc",
				form -> list(store, "advices", "adv", "advices", form, (wish, user) -> ids(wish, "adv_dest")
						.contains(user) || ids(wish, "adv_visible").contains(user)));
		server.register("/service/StudentInfo/DeleteAdvices.svc",
				form -> delete(store, "advices", "adv_id", form.get("advice_id")));
	}

	/** Keeps the posted fields; the date is the one it is posted for, or now. */
	private static String post(Store store, String table, String prefix, Map<String, String> form) throws Exception {
		JSONObject row = new JSONObject(form);
		String date = (String) row.remove("post_date");
		row.put(prefix + "_date", date == null || date.isEmpty() ? Chat.now() : date);
		row.put("user_id", Integer.parseInt(form.get("user_id")));
		if (form.get(prefix + "_sound_length") != null) {
			row.put(prefix + "_sound_length", Integer.parseInt(form.get(prefix + "_sound_length")));
		}
		return Accounts.ok().put("id", store.insert(table, prefix + "_id", row).getInt(prefix + "_id")).toString();
	}

	/** The rows its sender or the user may see, newest first, from start to end. */
	private static String list(Store store, String table, String prefix, String key, Map<String, String> form,
			BiPredicate<JSONObject, String> sees) throws Exception {
		String user = form.get("user_id");
		List<JSONObject> found = store.all(table, row -> row.optString("user_id").equals(user) || sees.test(row, user));
		found.sort((a, b) -> a.optString(prefix + "_date").equals(b.optString(prefix + "_date"))
				? b.optInt(prefix + "_id") - a.optInt(prefix + "_id")
				: b.optString(prefix + "_date").compareTo(a.optString(prefix + "_date")));
		JSONArray rows = new JSONArray();
		int end = Math.min(Integer.parseInt(form.get("end")), found.size());
		for (int i = Integer.parseInt(form.get("start")); i < end; i++) {
			rows.put(found.get(i));
		}
		return Accounts.ok().put("serverDate", Chat.now()).put(key, rows).toString();
	}

	private static String delete(Store store, String table, String idField, String id) throws Exception {
		if (store.find(table, idField, id) == null) {
			return Accounts.error("00002", "不存在");
		}
		store.remove(table, row -> row.optString(idField).equals(id));
		return Accounts.ok().toString();
	}

	/** The user ids a field lists (comma-separated, or an array). */
	private static List<String> ids(JSONObject row, String field) {
		return Arrays.asList(row.optString(field).replaceAll("[\\[\\] ]", "").split(","));
	}
}
