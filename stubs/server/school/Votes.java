package school;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Part of the school server stand-in: surveys. The platform's surveys (table pollGroups, each with
 * its questions and their choices) are listed to the places they are for (DestType 0: everyone,
 * 1 a province, 2 a city, 3 a county, 4 a school, 5 a class; DestId which one); a vote keeps each
 * user's answers (table votes: a row a choice or a text) and the choices count them.
 */
public class Votes {
	private static final String[] FORM = { null, "provinceId", "cityId", "countyId", "schoolId", "classId" };
	private static final String[] CLASS = { null, "ProvinceId", "CityId", "CountyId", "SchoolId", "ClassId" };
	private static final String[] GROUP = { "PgId", "PgTitle", "PgContent", "PgOrder", "DestType", "DestId", "UserId", "PgEnd" };
	private static final String[] PUSH = { "pg_id", "pg_title", "pg_content", "pg_order", "dest_type", "dest_id", "user_id", "end_date" };

	static void register(SchoolServer server) {
		Store store = server.store;
		server.register("/service/Vote/GetPollGroups.svc", form -> {
			List<JSONObject> groups = store.all("pollGroups", group -> reaches(group, FORM, form::get));
			groups.sort(Comparator.comparingInt(group -> group.optInt("PgOrder")));
			JSONArray page = new JSONArray();
			for (int i = Integer.parseInt(form.get("start")); i < Integer.parseInt(form.get("end")) && i < groups.size(); i++) {
				page.put(new JSONObject(groups.get(i), GROUP));
			}
			return Accounts.ok().put("serverDate", Chat.now()).put("PollGroups", page).toString();
		});
		server.register("/service/Vote/GetVotes.svc", form -> {
			JSONObject group = store.find("pollGroups", "PgId", form.get("groupId"));
			if (group == null) {
				return Accounts.error("00002", "该调查不存在");
			}
			JSONArray polls = new JSONArray();
			JSONArray questions = group.getJSONArray("Polls");
			for (int i = 0; i < questions.length(); i++) {
				JSONObject poll = questions.getJSONObject(i);
				if (poll.has("Picture") && !poll.has("PollImage")) {
					String file = poll.getString("Picture");
					poll.put("PollImage", server.keepFile("image", Paths.get(file).getFileName().toString(),
							Files.readAllBytes(Paths.get(file))));
				}
				JSONArray choices = new JSONArray();
				JSONArray given = poll.getJSONArray("PollChoices");
				for (int j = 0; j < given.length(); j++) {
					int choiceId = given.getJSONObject(j).getInt("ChoiceId");
					choices.put(new JSONObject(given.getJSONObject(j), new String[] { "ChoiceId", "ChoiceTitle" })
							.put("ChoiceCount", store.all("votes", vote -> vote.optInt("ChoiceId") == choiceId).size()));
				}
				polls.put(new JSONObject(poll, new String[] { "PollId", "PollType", "PollTitle", "PollText", "PollImage" })
						.put("PollChoices", choices));
			}
			return Accounts.ok().put("PollGroups", polls).toString();
		});
		server.register("/service/Vote/Vote.svc", form -> {
			JSONObject data = new JSONObject(form.get("pollData"));
			int userId = data.getInt("UserId");
			JSONArray answers = data.optJSONArray("choices");
			for (int i = 0; answers != null && i < answers.length(); i++) {
				JSONObject answer = answers.getJSONObject(i);
				int pollId = answer.getInt("PollId");
				// one answer a user and question: a new one takes the place of the one before
				store.remove("votes", vote -> vote.optInt("UserId") == userId && vote.optInt("PollId") == pollId);
				if (answer.has("PollText")) {
					store.table("votes").add(new JSONObject().put("UserId", userId).put("PollId", pollId)
							.put("PollText", answer.getString("PollText")));
					continue;
				}
				for (String choiceId : answer.getString("ChoiceIds").split(",")) {
					store.table("votes").add(new JSONObject().put("UserId", userId).put("PollId", pollId)
							.put("ChoiceId", Integer.parseInt(choiceId)));
				}
			}
			return Accounts.ok().toString();
		});
	}

	/** Whether a survey is for the place whose ids (comma separated) values gives by field name. */
	private static boolean reaches(JSONObject group, String[] fields, Function<String, Object> values) {
		int type = group.optInt("DestType");
		Object ids = type == 0 ? null : values.apply(fields[type]);
		return type == 0 || ids != null && Arrays.asList(String.valueOf(ids).split(",")).contains(group.optString("DestId"));
	}

	/**
	 * Publishes a survey as the platform does: keeps it, giving it, its questions ("Polls") and
	 * their choices ("PollChoices") new ids, and pushes it (19) to the logged-in members of the
	 * classes it is for.
	 */
	public static JSONObject publish(SchoolServer server, JSONObject group) throws JSONException {
		Store store = server.store;
		if (!group.has("Polls")) {
			group.put("Polls", new JSONArray());
		}
		for (int i = 0; i < group.getJSONArray("Polls").length(); i++) {
			JSONObject poll = group.getJSONArray("Polls").getJSONObject(i).put("PollId", store.newId());
			for (int j = 0; j < poll.getJSONArray("PollChoices").length(); j++) {
				poll.getJSONArray("PollChoices").getJSONObject(j).put("ChoiceId", store.newId());
			}
		}
		store.insert("pollGroups", "PgId", group);
		JSONObject item = new JSONObject();
		for (int i = 0; i < GROUP.length; i++) {
			item.put(PUSH[i], group.get(GROUP[i]));
		}
		String body = Accounts.ok().put("pollgroup", item).toString();
		for (JSONObject user : store.table("users")) {
			JSONArray classes = user.getJSONArray("classes");
			for (int i = 0; i < classes.length(); i++) {
				if (reaches(group, CLASS, store.find("classes", "ClassId", classes.getInt(i))::opt)) {
					server.push(user.getInt("UserId"), 19, body);
					break;
				}
			}
		}
		return group;
	}
}
