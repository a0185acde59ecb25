package school;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: the platform's exams (seeded, each with its class and the
 * students' results). A teacher lists the exams of a class, a student the exams with a result of
 * theirs (a parent, those of their children), ten at a time from start, as GetExamsParser reads
 * them: a bare array. The results themselves are shown on the platform's exam pages.
 */
public class Exams {

	static void register(SchoolServer server) {
		Store store = server.store;
		server.register("/service/ks/ks_teacher",
				form -> page(store, form, exam -> exam.optString("class_id").equals(form.get("class_id"))));
		server.register("/service/ks/ks_student", form -> {
			JSONObject user = Accounts.user(store, Integer.parseInt(form.get("STUDENT_ID")));
			List<Integer> students = new java.util.ArrayList<Integer>(Arrays.asList(user.getInt("UserId")));
			JSONArray children = user.optJSONArray("children");
			for (int i = 0; children != null && i < children.length(); i++) {
				students.add(children.getInt(i));
			}
			return page(store, form, exam -> {
				JSONArray results = exam.optJSONArray("results");
				for (int i = 0; results != null && i < results.length(); i++) {
					if (students.contains(results.optJSONObject(i).optInt("student_id"))) {
						return true;
					}
				}
				return false;
			});
		});
	}

	/** The exams that match, newest first, ten from start, without their results. */
	private static String page(Store store, java.util.Map<String, String> form, Predicate<JSONObject> match)
			throws Exception {
		List<JSONObject> found = store.all("exams", match);
		found.sort((a, b) -> b.optString("UPDATE_DATE").compareTo(a.optString("UPDATE_DATE")));
		JSONArray exams = new JSONArray();
		int start = Integer.parseInt(form.get("start"));
		for (int i = start; i < Math.min(start + 10, found.size()); i++) {
			JSONObject exam = new JSONObject(found.get(i).toString());
			exam.remove("results");
			exams.put(exam);
		}
		return exams.toString();
	}
}
