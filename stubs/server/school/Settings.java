package school;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: the settings screens' calls. The app's version and its
 * package (seed table versions), feedback, when a user's device takes pushes, the password, the
 * user's profile, avatar and family details, attached accounts.
 */
public class Settings {

	static void register(SchoolServer server) {
		Store store = server.store;
		server.register("/service/Push/GetVersion.svc", form -> {
			JSONObject version = store.find("versions", "device_type", form.get("deviceType"));
			if (version == null) {
				return Accounts.error("00002", "没有版本信息");
			}
			// the package (the file apk_file) is served where the answer points
			String apk = version.getString("ver_apk");
			store.putFile(apk.substring(apk.indexOf('/', "http://".length())),
					Files.readAllBytes(Paths.get(version.getString("apk_file"))));
			JSONObject answer = Accounts.ok();
			for (String field : new String[] { "ver_version", "ver_content", "ver_apk", "update_time" }) {
				answer.put(field, version.get(field));
			}
			return answer.toString();
		});
		server.register("/service/Push/PostFeedBack.svc", form -> {
			store.insert("feedbacks", "id", new JSONObject(form).put("date", Chat.now()));
			return Accounts.ok().toString();
		});
		server.register("/service/Push/SetDeviceReceive.svc", form -> {
			store.remove("receives", r -> r.optString("userId").equals(form.get("userId")));
			store.table("receives").add(new JSONObject(form));
			return Accounts.ok().toString();
		});
		server.register("/service/UserCenter/ChangePassword.au", form -> {
			JSONObject user = Accounts.user(store, Integer.parseInt(form.get("userId")));
			if (user == null || !user.getString("Password").equals(form.get("currentPwd"))) {
				return Accounts.error("00002", "原密码错误");
			}
			user.put("Password", form.get("newPwd"));
			return Accounts.ok().toString();
		});
		server.register("/service/UserCenter/SetUserInfo.au", form -> {
			JSONObject user = Accounts.user(store, Integer.parseInt(form.get("userId")));
			JSONObject info = new JSONObject(form.get("jsonInfo"));
			user.put("UserRealName", info.getString("UserRealName")).put("UserTel", info.getString("UserMobile"))
					.put("UserGender", info.getInt("Gender")).put("can_search", info.getInt("CanSearch"))
					.put("blood_type", info.getInt("BloodType"));
			return Accounts.ok().toString();
		});
		server.register("/service/UserCenter/SetAvatar.au", form -> {
			Accounts.user(store, Integer.parseInt(form.get("userId"))).put("Avatar", form.get("avatarAddress"));
			return Accounts.ok().toString();
		});
		server.register("/service/UserCenter/GetDetail.au", form -> {
			JSONObject detail = store.find("details", "userId", form.get("userId"));
			return detail == null ? Accounts.ok().toString()
					: Accounts.ok().put("address", detail.getString("address")).put("company", detail.getString("company")).toString();
		});
		server.register("/service/UserCenter/SetDetail.au", form -> {
			store.remove("details", d -> d.optString("userId").equals(form.get("userId")));
			store.table("details").add(new JSONObject().put("userId", Integer.parseInt(form.get("userId")))
					.put("address", form.get("address")).put("company", form.get("company")));
			return Accounts.ok().toString();
		});
		// attached accounts (a family member's number under one's own account)
		server.register("/service/UserCenter/PostUserAttach.au", form -> {
			JSONObject account = store.find("users", "UserTel", form.get("userTel"));
			JSONObject attach = store.insert("attachs", "gua_id", new JSONObject()
					.put("owner", Integer.parseInt(form.get("userId")))
					.put("user_id", account == null ? 0 : account.getInt("UserId"))
					.put("user_name", form.get("userName")).put("user_tel", form.get("userTel"))
					.put("user_status", form.get("userStatus")).put("gua_status", 0).put("gua_date", Chat.now()));
			return Accounts.ok().put("id", attach.getInt("gua_id")).toString();
		});
		server.register("/service/UserCenter/GetUserAttachs.au", form -> {
			JSONArray users = new JSONArray();
			for (JSONObject attach : store.all("attachs", a -> a.optString("owner").equals(form.get("userId")))) {
				users.put(attach);
			}
			return Accounts.ok().put("Users", users).toString();
		});
		server.register("/service/UserCenter/DeleteUserAttachs.au", form -> {
			store.remove("attachs", a -> a.optString("gua_id").equals(form.get("guaId"))
					&& a.optString("owner").equals(form.get("userId")));
			return Accounts.ok().toString();
		});
	}
}
