package school;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: health records, as the platform's health pages store them
 * (seeded: a title, the page that shows the record, and the users its sender let see it in
 * h_visible). A record is listed to its sender and to those users, newest first, from start to
 * end, as GetHealthsParser reads it.
 */
public class Healths {

	static void register(SchoolServer server) {
		Store store = server.store;
		server.register("/service/StudentInfo/HealthsByVisible.svc", form -> {
			String user = form.get("user_id");
			List<JSONObject> found = store.all("healths", row -> row.optString("user_id").equals(user)
					|| Arrays.asList(row.optString("h_visible").split(",")).contains(user));
			found.sort((a, b) -> b.optString("h_createtime").compareTo(a.optString("h_createtime")));
			JSONArray healths = new JSONArray();
			int end = Math.min(Integer.parseInt(form.get("end")), found.size());
			for (int i = Integer.parseInt(form.get("start")); i < end; i++) {
				healths.put(found.get(i));
			}
			return Accounts.ok().put("serverDate", Chat.now()).put("healths", healths).toString();
		});
	}
}
