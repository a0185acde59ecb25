package school;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: accounts, login, devices, friends and classmates, and
 * finding a password.
 */
public class Accounts {

	static void register(SchoolServer server) {
		Store store = server.store;
		server.register("/service/Push/RegisterDevice.svc", form -> {
			store.remove("devices", d -> d.optString("deviceToken").equals(form.get("deviceToken")));
			store.table("devices").add(new JSONObject(form));
			return ok().toString();
		});
		server.register("/service/UserCenter/GetFriends.au",
				form -> users(store, friendIds(store, Integer.parseInt(form.get("userId"))), 0).toString());
		server.register("/service/UserCenter/GetClassUsersInfo.au", form -> {
			JSONArray users = new JSONArray();
			for (String classId : form.get("classId").split(",")) {
				if (classId.trim().isEmpty()) {
					continue; // a user in no class asks with no class id
				}
				JSONArray members = users(store, memberIds(store, Integer.parseInt(classId.trim())),
						Integer.parseInt(classId.trim())).getJSONArray("Users");
				for (int i = 0; i < members.length(); i++) {
					users.put(members.get(i));
				}
			}
			return ok().put("Users", users).toString();
		});
		server.register("/service/UserCenter/GetUsersInfo.au", form -> {
			JSONObject user = user(store, Integer.parseInt(form.get("userId")));
			if (user == null) {
				return error("00002", "用户不存在");
			}
			return ok().put("UserId", user.getInt("UserId")).put("LoginName", user.getString("LoginName"))
					.put("UserRealName", user.getString("UserRealName")).put("UserAvatar", user.getString("Avatar"))
					.put("UserType", user.getInt("Usertype")).put("UserMobile", user.getString("UserTel"))
					.put("classes", classesOf(store, user)).toString();
		});
		// By one's own number: the password goes to the phone of the account with that number.
		server.register("/service/pwd/pwd", form -> sendPassword(store, byPhone(store, form.get("GU_LOGIN_NAME"))));
		// For another account: one's own account and password, and the other account's number.
		server.register("/service/pwd/pwd_", form -> {
			JSONObject me = store.find("users", "LoginName", form.get("GU_LOGIN_NAME"));
			if (me == null || !me.getString("Password").equals(form.get("GU_PASSWORD"))) {
				return error("00003", "账号或密码错误");
			}
			return sendPassword(store, byPhone(store, form.get("GU_LOGIN_NAME_other")));
		});
	}

	/** The TCP login: the user and their classes, or an error code. */
	static JSONObject login(SchoolServer server, JSONObject request) throws JSONException {
		JSONObject user = server.store.find("users", "LoginName", request.optString("userId"));
		if (user == null || !user.getString("Password").equals(request.optString("password"))) {
			return new JSONObject(error("00002", "用户名或密码错误"));
		}
		JSONObject info = new JSONObject(user.toString());
		info.remove("Password");
		info.put("classes", classesOf(server.store, user));
		return ok().put("UserInfo", info);
	}

	/** The classes a user is in, each with its school, county, city and province. */
	static JSONArray classesOf(Store store, JSONObject user) throws JSONException {
		JSONArray classes = new JSONArray();
		JSONArray classIds = user.getJSONArray("classes");
		for (int i = 0; i < classIds.length(); i++) {
			classes.put(store.find("classes", "ClassId", classIds.getInt(i)));
		}
		return classes;
	}

	public static JSONObject ok() throws JSONException {
		return new JSONObject().put("Code", "00001");
	}

	public static String error(String code, String message) throws JSONException {
		return new JSONObject().put("Code", code).put("Message", message).toString();
	}

	public static JSONObject user(Store store, int userId) {
		return store.find("users", "UserId", userId);
	}

	/** A user as the app's user lists read it (GetFriendsParser). */
	public static JSONObject userItem(JSONObject user, int classId) throws JSONException {
		JSONObject item = new JSONObject().put("UserId", user.getInt("UserId"))
				.put("UserName", user.getString("UserRealName")).put("LoginName", user.getString("LoginName"))
				.put("Avatar", user.getString("Avatar")).put("UserGender", user.getInt("UserGender"))
				.put("UserType", user.getInt("Usertype")).put("Message", user.optString("Message"));
		return classId > 0 ? item.put("ClassId", classId) : item;
	}

	static JSONObject users(Store store, List<Integer> ids, int classId) throws JSONException {
		JSONArray users = new JSONArray();
		for (int id : ids) {
			users.put(userItem(user(store, id), classId));
		}
		return ok().put("Users", users);
	}

	public static List<Integer> friendIds(Store store, int userId) {
		List<Integer> ids = new java.util.ArrayList<Integer>();
		for (JSONObject pair : store.table("friends")) {
			if (pair.optInt("a") == userId) {
				ids.add(pair.optInt("b"));
			} else if (pair.optInt("b") == userId) {
				ids.add(pair.optInt("a"));
			}
		}
		return ids;
	}

	public static List<Integer> memberIds(Store store, int classId) {
		List<Integer> ids = new java.util.ArrayList<Integer>();
		for (JSONObject user : store.table("users")) {
			JSONArray classes = user.optJSONArray("classes");
			for (int i = 0; classes != null && i < classes.length(); i++) {
				if (classes.optInt(i) == classId) {
					ids.add(user.optInt("UserId"));
				}
			}
		}
		return ids;
	}

	private static JSONObject byPhone(Store store, String phone) {
		JSONObject user = store.find("users", "UserTel", phone);
		return user != null ? user : store.find("users", "LoginName", phone);
	}

	/** The password goes by text message to the account's phone: kept in the table sms. */
	private static String sendPassword(Store store, JSONObject user) throws JSONException {
		if (user == null) {
			return error("00002", "该手机号没有注册");
		}
		String tel = user.getString("UserTel");
		store.table("sms").add(new JSONObject().put("to", tel).put("text", "您的密码是" + user.getString("Password")));
		return ok().put("Message", "账号" + user.getString("LoginName") + "的密码已发送到手机" + tel).toString();
	}

}
