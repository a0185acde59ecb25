package school;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: comments and likes ("ups") on a source, which the app names
 * by a type and an id (class trends, diaries, teachers' reviews, parents' wishes each send their
 * own type). A comment is kept and listed with the source's likes; a like counts once per user.
 */
public class Comments {

	static void register(SchoolServer server) {
		Store store = server.store;
		server.register("/service/StudentInfo/GetCommentBySrc.svc", form -> {
			String type = form.get("sc_type"), src = form.get("sc_src_id");
			JSONArray comments = new JSONArray(), ups = new JSONArray();
			for (JSONObject comment : store.all("comments", c -> of(c, type, src))) {
				comments.put(comment);
			}
			for (JSONObject up : store.all("ups", u -> of(u, type, src))) {
				ups.put(new JSONObject().put("user_id", up.getInt("user_id")));
			}
			return Accounts.ok().put("comments", comments).put("ups", ups).toString();
		});
		server.register("/service/StudentInfo/PostComment.svc", form -> {
			JSONObject comment = store.insert("comments", "sc_id", new JSONObject()
					.put("sc_type", Integer.parseInt(form.get("sc_type")))
					.put("sc_src_id", Integer.parseInt(form.get("sc_src_id")))
					.put("user_id", Integer.parseInt(form.get("user_id")))
					.put("from_user_id", Integer.parseInt(form.get("from_user_id")))
					.put("content", form.get("content")).put("update_date", Chat.now()));
			return Accounts.ok().put("id", comment.getInt("sc_id")).toString();
		});
		server.register("/service/StudentInfo/PostUp.svc", form -> {
			String type = form.get("su_type"), src = form.get("su_src_id"), user = form.get("user_id");
			if (store.all("ups", u -> of(u, type, src) && u.optString("user_id").equals(user)).isEmpty()) {
				store.table("ups").add(new JSONObject().put("sc_type", Integer.parseInt(type))
						.put("sc_src_id", Integer.parseInt(src)).put("user_id", Integer.parseInt(user)));
			}
			return Accounts.ok().toString();
		});
	}

	/** Whether a comment or like belongs to the source of that type and id. */
	static boolean of(JSONObject row, String type, String src) {
		return row.optString("sc_type").equals(type) && row.optString("sc_src_id").equals(src);
	}
}
