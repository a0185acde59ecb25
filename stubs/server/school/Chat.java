package school;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: chats. A chat is kept and pushed to whom it is for
 * (type 0: a friend, push 4; type 1: the other members of the class destId, push 5, each noted in
 * the table pushes). Type 3 is a user's question to the school's help desk (destId -1), only kept;
 * the help desk answers with answerHelp, pushed to the user (6). GetHelpChat lists a user's help
 * conversation, questions and answers, newest first, from start to end, those since refreshDate.
 */
public class Chat {
	public static final int FRIEND = 0, CLASS = 1, HELP = 3;
	/** The help desk: its answers come from this id and the questions go to it. */
	public static final int HELP_DESK = -1;

	static void register(SchoolServer server) {
		server.register("/service/Chat/AddChat.svc", form -> {
			JSONObject chat = server.store.insert("chats", "chat_id", new JSONObject()
					.put("type", Integer.parseInt(form.get("type")))
					.put("chat_content", form.get("content"))
					.put("sound_length", Integer.parseInt(form.get("soundLength")))
					.put("chat_content_type", Integer.parseInt(form.get("contentType")))
					.put("dest_id", Integer.parseInt(form.get("destId")))
					.put("from_user_id", Integer.parseInt(form.get("fromUserId")))
					.put("class_name", form.get("className") == null ? "" : form.get("className"))
					.put("chat_date", now()));
			if (chat.getInt("type") == FRIEND) {
				server.push(chat.getInt("dest_id"), 4, push(chat));
			} else if (chat.getInt("type") == CLASS) {
				String body = push(new JSONObject(chat.toString()).put("class_id", chat.getInt("dest_id")));
				for (int member : Accounts.memberIds(server.store, chat.getInt("dest_id"))) {
					if (member != chat.getInt("from_user_id")) {
						server.push(member, 5, body);
						server.store.table("pushes").add(new JSONObject().put("userId", member).put("opcode", 5)
								.put("chat_id", chat.getInt("chat_id")));
					}
				}
			} else if (chat.getInt("type") == HELP) {
				chat.put("chat_type", Integer.parseInt(form.get("chatType")));
			}
			return Accounts.ok().put("id", chat.getInt("chat_id")).toString();
		});
		server.register("/service/Chat/GetHelpChat.svc", form -> {
			int userId = Integer.parseInt(form.get("userId"));
			String since = form.get("refreshDate") == null ? "" : form.get("refreshDate");
			List<JSONObject> talk = server.store.all("chats", chat -> chat.optInt("type") == HELP
					&& (chat.optInt("from_user_id") == userId || chat.optInt("dest_id") == userId)
					&& chat.optString("chat_date").compareTo(since) >= 0);
			JSONArray chats = new JSONArray();
			int end = Math.min(Integer.parseInt(form.get("end")), talk.size());
			for (int i = Integer.parseInt(form.get("start")); i < end; i++) {
				chats.put(talk.get(talk.size() - 1 - i));
			}
			return Accounts.ok().put("ServerDate", now()).put("chats", chats).toString();
		});
	}

	/** The help desk answers a user: kept with their help conversation and pushed to them (6). */
	public static JSONObject answerHelp(SchoolServer server, int userId, String content) throws JSONException {
		JSONObject chat = server.store.insert("chats", "chat_id", new JSONObject().put("type", HELP)
				.put("chat_type", 6).put("chat_content", content).put("sound_length", 0).put("chat_content_type", 1)
				.put("dest_id", userId).put("from_user_id", HELP_DESK).put("class_name", "").put("chat_date", now()));
		server.push(userId, 6, push(chat));
		return chat;
	}

	static String push(JSONObject chat) throws JSONException {
		return Accounts.ok().put("chat", chat).toString();
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
