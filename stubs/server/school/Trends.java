package school;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: class trends (class infos). A trend is kept with its class,
 * listed to the class newest first ten at a time, deleted, and checked for still existing.
 */
public class Trends {

	static void register(SchoolServer server) {
		Store store = server.store;
		server.register("/service/StudentInfo/GetClassInfos.svc", form -> {
			List<String> classIds = Arrays.asList(form.get("class_id").replace(" ", "").split(","));
			String search = form.get("searchText");
			List<JSONObject> found = store.all("classinfos", row -> classIds.contains(row.optString("class_id"))
					&& (search == null || row.optString("ci_title").contains(search)));
			JSONArray infos = new JSONArray();
			int end = Math.min(Integer.parseInt(form.get("end")), found.size());
			for (int i = Integer.parseInt(form.get("start")); i < end; i++) {
				infos.put(found.get(found.size() - 1 - i));
			}
			return Accounts.ok().put("serverDate", Chat.now()).put("classinfos", infos).toString();
		});
		server.register("/service/StudentInfo/PostClassInfo.svc", form -> {
			JSONObject info = new JSONObject().put("user_id", Integer.parseInt(form.get("user_id")))
					.put("class_id", Integer.parseInt(form.get("class_id"))).put("class_name", form.get("class_name"))
					.put("ci_title", form.get("ci_title")).put("ci_content", form.get("ci_content"))
					.put("ci_date", Chat.now());
			for (int i = 1; i <= 6; i++) {
				info.putOpt("ci_image" + i, form.get("ci_image" + i));
			}
			return Accounts.ok().put("id", store.insert("classinfos", "ci_id", info).getInt("ci_id")).toString();
		});
		server.register("/service/StudentInfo/DeleteClassInfo.svc", form -> {
			String id = form.get("class_info_id");
			if (store.find("classinfos", "ci_id", id) == null) {
				return Accounts.error("00002", "动态不存在");
			}
			store.remove("classinfos", row -> row.optString("ci_id").equals(id));
			return Accounts.ok().toString();
		});
		// Of the ids asked about, those whose trend still exists.
		server.register("/service/StudentInfo/GetValidClassInfos.svc", form -> {
			List<String> valid = new ArrayList<String>();
			for (String id : form.get("ids").split(",")) {
				if (store.find("classinfos", "ci_id", id.trim()) != null) {
					valid.add(id.trim());
				}
			}
			return Accounts.ok().put("validIds", String.join(",", valid)).toString();
		});
	}
}
