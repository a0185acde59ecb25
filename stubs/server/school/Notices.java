package school;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: class notices (push 18) with their returns, and homework
 * (push 17). What a teacher creates is kept for the class it names and pushed to the class's
 * other members who are logged in; a list holds what is for the classes (or school, county, city,
 * province) asked about, newest first, from start to end (end -1: all).
 */
public class Notices {
	/** A notice's destination types, as the app's NoticeDao reads them: 0 everyone ... 5 a class. */
	private static final String[] DEST_FIELDS = { null, "provinceId", "cityId", "countyId", "schoolId", "classId" };
	public static final int NOTICE = 18, HOMEWORK = 17;

	static void register(SchoolServer server) {
		Store store = server.store;
		server.register("/service/News/CreateNotice.svc", form -> {
			JSONObject notice = store.insert("notices", "nt_id", new JSONObject()
					.put("nt_title", text(form, "title")).put("nt_content", text(form, "content"))
					.put("nt_image1", text(form, "image1")).put("nt_image2", text(form, "image2"))
					.put("nt_image3", text(form, "image3")).put("nt_image4", text(form, "image4"))
					.put("nt_sound", text(form, "sound")).put("nt_sound_length", number(form, "sound_length"))
					.put("nt_user_id", number(form, "userId")).put("nt_dest_type", 5)
					.put("nt_dest_id", number(form, "classId")).put("create_date", Chat.now()));
			pushToClass(server, notice.getInt("nt_dest_id"), notice.getInt("nt_user_id"), NOTICE,
					Accounts.ok().put("notice", notice).toString());
			return Accounts.ok().put("id", notice.getInt("nt_id")).toString();
		});
		server.register("/service/News/GetNotices.svc", form -> {
			List<JSONObject> found = store.all("notices", notice -> {
				int type = notice.optInt("nt_dest_type");
				return type == 0 || ids(form, DEST_FIELDS[type]).contains(String.valueOf(notice.optInt("nt_dest_id")));
			});
			return page(form, found, "notices").toString();
		});
		server.register("/service/News/CreateHomeWork.svc", form -> {
			JSONObject homework = store.insert("homeworks", "hw_id", new JSONObject()
					.put("hw_title", text(form, "title")).put("hw_content", text(form, "content"))
					.put("hw_image1", text(form, "image1")).put("hw_image2", text(form, "image2"))
					.put("hw_image3", text(form, "image3")).put("hw_image4", text(form, "image4"))
					.put("hw_sound", text(form, "sound")).put("hw_sound_length", number(form, "sound_length"))
					.put("hw_times", text(form, "timeconsuming")).put("hw_user_id", number(form, "userId"))
					.put("hw_class_id", number(form, "classId")).put("create_date", Chat.now()));
			pushToClass(server, homework.getInt("hw_class_id"), homework.getInt("hw_user_id"), HOMEWORK,
					Accounts.ok().put("homework", homework).toString());
			return Accounts.ok().put("id", homework.getInt("hw_id")).toString();
		});
		server.register("/service/News/GetHomeWork.svc", form -> page(form,
				store.all("homeworks", homework -> ids(form, "classId").contains(String.valueOf(homework.optInt("hw_class_id")))),
				"homeworks").toString());
		server.register("/service/News/SetReturn.svc", form -> {
			JSONObject answer = store.insert("returns", "nr_id", new JSONObject()
					.put("newsId", number(form, "newsId")).put("newsType", number(form, "newsType"))
					.put("nr_content", text(form, "content")).put("nr_user_id", number(form, "userId"))
					.put("nr_class_name", text(form, "className")).put("nr_class_id", number(form, "classId"))
					.put("nr_date", Chat.now()));
			return Accounts.ok().put("id", answer.getInt("nr_id")).toString();
		});
		server.register("/service/News/GetReturns.svc", form -> {
			int newsId = number(form, "newsId"), newsType = number(form, "newsType");
			List<JSONObject> found = store.all("returns",
					answer -> answer.optInt("newsId") == newsId && answer.optInt("newsType") == newsType);
			Collections.reverse(found);
			return Accounts.ok().put("newsId", newsId).put("newsType", newsType)
					.put("returns", new JSONArray(slice(form, found))).toString();
		});
	}

	/** Pushes to each member of the class who is logged in, but the one who sent it. */
	private static void pushToClass(SchoolServer server, int classId, int senderId, int opcode, String body) {
		for (int userId : Accounts.memberIds(server.store, classId)) {
			if (userId != senderId) {
				server.push(userId, opcode, body);
			}
		}
	}

	/** The rows newest first, from start to end, with the server's date. */
	private static JSONObject page(Map<String, String> form, List<JSONObject> rows, String key) throws JSONException {
		Collections.reverse(rows);
		return Accounts.ok().put("serverDate", Chat.now()).put(key, new JSONArray(slice(form, rows)));
	}

	private static List<JSONObject> slice(Map<String, String> form, List<JSONObject> rows) {
		int start = Math.min(number(form, "start"), rows.size());
		int end = number(form, "end");
		return new ArrayList<JSONObject>(rows.subList(start, end < 0 ? rows.size() : Math.max(start, Math.min(end, rows.size()))));
	}

	/** The ids of a comma-separated field. */
	private static List<String> ids(Map<String, String> form, String field) {
		return Arrays.asList(text(form, field).replace(" ", "").split(","));
	}

	private static String text(Map<String, String> form, String field) {
		return form.get(field) == null ? "" : form.get(field);
	}

	private static int number(Map<String, String> form, String field) {
		return text(form, field).isEmpty() ? 0 : Integer.parseInt(text(form, field).trim());
	}
}
