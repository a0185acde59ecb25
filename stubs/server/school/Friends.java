package school;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: finding users and making friends. A friend request is kept
 * with its message (table friend_requests) and pushed to whom it is for (32); approving it makes
 * the two friends (table friends, rows {a, b}) and pushes the approver's details to the asker
 * (33); refusing it pushes the refuser's id to the asker (34). A search finds users by name or
 * account among those whose can_search is 1.
 */
public class Friends {

	static void register(SchoolServer server) {
		Store store = server.store;
		server.register("/service/UserCenter/SearchUsers.au", form -> {
			String key = form.get("userName").trim();
			List<Integer> ids = new ArrayList<Integer>();
			for (JSONObject user : store.all("users", u -> u.optInt("can_search") == 1
					&& (u.optString("UserRealName").contains(key) || u.optString("LoginName").equals(key)))) {
				ids.add(user.getInt("UserId"));
			}
			return Accounts.users(store, ids, 0).toString();
		});
		server.register("/service/UserCenter/AddFriendRequest.au", form -> {
			int src = Integer.parseInt(form.get("srcId")), dest = Integer.parseInt(form.get("destId"));
			if (Accounts.user(store, dest) == null) {
				return Accounts.error("00042", "没找到该用户");
			}
			if (Accounts.friendIds(store, src).contains(dest)) {
				return Accounts.error("00041", "已经是好友关系");
			}
			if (request(store, src, dest) != null) {
				return Accounts.error("00040", "已经添加该好友，请等待对方同意");
			}
			JSONObject request = store.insert("friend_requests", "request_id", new JSONObject()
					.put("srcId", src).put("destId", dest).put("message", form.get("message")));
			server.push(dest, 32, Accounts.ok().put("user_id", src)
					.put("request_id", request.getInt("request_id")).put("message", form.get("message")).toString());
			return Accounts.ok().put("id", request.getInt("request_id")).toString();
		});
		server.register("/service/UserCenter/UnApprovedFriends.au", form -> {
			JSONArray users = new JSONArray();
			for (JSONObject request : requestsFor(store, Integer.parseInt(form.get("userId")))) {
				users.put(Accounts.userItem(Accounts.user(store, request.getInt("srcId")), 0)
						.put("Message", request.optString("message")));
			}
			return Accounts.ok().put("Users", users).toString();
		});
		server.register("/service/UserCenter/UnApprovedFriendsCount.au", form -> Accounts.ok()
				.put("count", requestsFor(store, Integer.parseInt(form.get("userId"))).size()).toString());
		// srcId asked, destId (the caller) approves: the answer is the asker's details
		server.register("/service/UserCenter/ApproveAddFriend.au", form -> {
			int src = Integer.parseInt(form.get("srcId")), dest = Integer.parseInt(form.get("destId"));
			if (request(store, src, dest) == null) {
				return Accounts.error("00042", "没找到该请求");
			}
			store.remove("friend_requests", r -> r.optInt("srcId") == src && r.optInt("destId") == dest);
			if (!Accounts.friendIds(store, src).contains(dest)) {
				store.table("friends").add(new JSONObject().put("a", src).put("b", dest));
			}
			server.push(src, 33, userInfo(server, dest));
			return userInfo(server, src);
		});
		server.register("/service/UserCenter/DisApproveAddFriend.au", form -> {
			int src = Integer.parseInt(form.get("srcId")), dest = Integer.parseInt(form.get("destId"));
			if (request(store, src, dest) == null) {
				return Accounts.error("00042", "没找到该请求");
			}
			store.remove("friend_requests", r -> r.optInt("srcId") == src && r.optInt("destId") == dest);
			server.push(src, 34, String.valueOf(dest));
			return Accounts.ok().toString();
		});
		server.register("/service/UserCenter/RemoveFriend.au", form -> {
			int a = Integer.parseInt(form.get("srcId")), b = Integer.parseInt(form.get("destId"));
			store.remove("friends", f -> f.optInt("a") == a && f.optInt("b") == b || f.optInt("a") == b && f.optInt("b") == a);
			return Accounts.ok().toString();
		});
	}

	private static JSONObject request(Store store, int src, int dest) {
		List<JSONObject> found = store.all("friend_requests", r -> r.optInt("srcId") == src && r.optInt("destId") == dest);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<JSONObject> requestsFor(Store store, int userId) {
		return store.all("friend_requests", r -> r.optInt("destId") == userId);
	}

	/** A user's details as GetUsersInfo.au gives them. */
	private static String userInfo(SchoolServer server, int userId) throws Exception {
		return server.call("/service/UserCenter/GetUsersInfo.au", Collections.singletonMap("userId", String.valueOf(userId)));
	}
}
