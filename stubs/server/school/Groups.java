package school;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: a user's own groups of friends (used to choose who may see a
 * diary or a wish). A group is created with its name and members, renamed or given other members,
 * deleted, and listed to its owner.
 */
public class Groups {

	static void register(SchoolServer server) {
		Store store = server.store;
		server.register("/service/StudentInfo/CreateGroup.svc", form -> {
			JSONObject group = store.insert("groups", "vg_id", new JSONObject()
					.put("user_id", Integer.parseInt(form.get("userId"))).put("vg_name", form.get("groupName"))
					.put("vg_users", form.getOrDefault("groupUsers", "")));
			return Accounts.ok().put("id", group.getInt("vg_id")).toString();
		});
		server.register("/service/StudentInfo/UpdateGroup.svc", form -> {
			JSONObject group = store.find("groups", "vg_id", form.get("groupId"));
			if (group == null) {
				return Accounts.error("00002", "分组不存在");
			}
			group.put("vg_name", form.get("groupName")).put("vg_users", form.getOrDefault("userIds", ""));
			return Accounts.ok().toString();
		});
		server.register("/service/StudentInfo/DeleteGroup.svc", form -> {
			String id = form.get("groupId");
			if (store.find("groups", "vg_id", id) == null) {
				return Accounts.error("00002", "分组不存在");
			}
			store.remove("groups", row -> row.optString("vg_id").equals(id));
			return Accounts.ok().toString();
		});
		server.register("/service/StudentInfo/GetMyGroup.svc", form -> {
			JSONArray groups = new JSONArray();
			for (JSONObject group : store.all("groups", row -> row.optString("user_id").equals(form.get("userId")))) {
				groups.put(group);
			}
			return Accounts.ok().put("groups", groups).toString();
		});
	}
}
