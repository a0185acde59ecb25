package school;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: chats. A chat is kept and pushed to whom it is for
 * (type 0: a friend, push 4).
 */
public class Chat {
	public static final int FRIEND = 0;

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
			}
			return Accounts.ok().put("id", chat.getInt("chat_id")).toString();
		});
	}

	static String push(JSONObject chat) throws JSONException {
		return Accounts.ok().put("chat", chat).toString();
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
