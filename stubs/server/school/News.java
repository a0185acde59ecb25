package school;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: news (type 1 education news, type 2 local news), which come
 * from the platform (seeded in the table news, or published by its editors with publish). Each
 * item is for a destination: news_dest_type 0 everyone, 1 a province, 2 a city, 3 a county, 4 a
 * school, 5 a class, news_dest_id its id.
 */
public class News {
	public static final int PUSH = 16;
	private static final String[] DEST_FIELDS = { "provinceId", "cityId", "countyId", "schoolId", "classId" };
	private static final String[] CLASS_FIELDS = { "ProvinceId", "CityId", "CountyId", "SchoolId", "ClassId" };

	static void register(SchoolServer server) {
		Store store = server.store;
		// the news of one type for the places asked for (comma lists), newest first, rows start to end
		server.register("/service/News/GetNews.svc", form -> {
			int type = Integer.parseInt(form.get("typeId"));
			String search = form.get("searchText");
			List<JSONObject> found = store.all("news", n -> n.optInt("news_type") == type
					&& isFor(n, form) && (search == null || n.optString("news_title").contains(search)));
			found.sort(Comparator.comparing((JSONObject n) -> n.optString("publish_date"))
					.thenComparing(n -> n.optInt("news_id")).reversed());
			int start = Math.min(Integer.parseInt(form.get("start")), found.size());
			int end = Math.min(Integer.parseInt(form.get("end")), found.size());
			return Accounts.ok().put("serverDate", Chat.now()).put("newes", new JSONArray(found.subList(start, end)))
					.toString();
		});
	}

	/** Whether the item's destination is among the places (fields of DEST_FIELDS) in the map. */
	private static boolean isFor(JSONObject news, Map<String, String> places) {
		int destType = news.optInt("news_dest_type");
		if (destType == 0) {
			return true;
		}
		String ids = places.get(DEST_FIELDS[destType - 1]);
		return ids != null && Arrays.asList(ids.split(",")).contains(String.valueOf(news.optInt("news_dest_id")));
	}

	/** Adds a news item to the platform's news, dated now. */
	public static JSONObject add(Store store, int type, String title, String url, int destType, int destId)
			throws JSONException {
		return store.insert("news", "news_id", new JSONObject().put("news_type", type).put("news_title", title)
				.put("news_subtitle", title).put("news_image", "").put("news_url", url)
				.put("news_dest_type", destType).put("news_dest_id", destId).put("publish_date", Chat.now()));
	}

	/**
	 * Publishes a news item as the platform's editors do: it is added, then pushed (opcode 16) to
	 * every logged-in user in a class at its destination (everyone for destination 0).
	 */
	public static JSONObject publish(SchoolServer server, int type, String title, String url, int destType,
			int destId) throws JSONException {
		JSONObject news = add(server.store, type, title, url, destType, destId);
		String body = Accounts.ok().put("news", new JSONObject().put("newsId", news.getInt("news_id"))
				.put("newsType", type).put("newsTitle", title).put("newsSubTitle", title).put("newsImage", "")
				.put("newsDate", news.getString("publish_date")).put("newsUrl", url).put("destType", destType)
				.put("destId", destId)).toString();
		for (JSONObject user : server.store.table("users")) {
			if (isFor(news, places(server.store, user))) {
				server.push(user.getInt("UserId"), PUSH, body);
			}
		}
		return news;
	}

	/** The places of a user's classes, as the app sends them (comma lists by DEST_FIELDS). */
	private static Map<String, String> places(Store store, JSONObject user) throws JSONException {
		Map<String, String> places = new java.util.HashMap<String, String>();
		JSONArray classes = Accounts.classesOf(store, user);
		for (int i = 0; i < classes.length(); i++) {
			for (int f = 0; f < DEST_FIELDS.length; f++) {
				String id = String.valueOf(classes.getJSONObject(i).getInt(CLASS_FIELDS[f]));
				places.merge(DEST_FIELDS[f], id, (a, b) -> a + "," + b);
			}
		}
		return places;
	}
}
