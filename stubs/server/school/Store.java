package school;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the school platform's data (part of the server stand-in): tables of JSON rows
 * held in memory, seeded from stubs/server/seed.json, and the files that were uploaded.
 */
public class Store {
	public static final String SEED = "stubs/server/seed.json";

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int lastId;

	/** Empties the store and loads the seed data again. */
	public synchronized void reset() {
		tables.clear();
		files.clear();
		lastId = 10000;
		try {
			JSONObject seed = new JSONObject(
					new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
			for (java.util.Iterator<String> names = seed.keys(); names.hasNext();) {
				String name = names.next();
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					table(name).add(rows.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("can't read " + SEED, e);
		}
	}

	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The rows of a table that match, in the order they were added. */
	public synchronized List<JSONObject> all(String name, Predicate<JSONObject> match) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(name)) {
			if (match.test(row)) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row whose field equals value (compared as text), or null. */
	public synchronized JSONObject find(String name, String field, Object value) {
		for (JSONObject row : table(name)) {
			if (String.valueOf(value).equals(row.opt(field) == null ? null : String.valueOf(row.opt(field)))) {
				return row;
			}
		}
		return null;
	}

	/** Adds a row, giving it a new id in idField. */
	public synchronized JSONObject insert(String name, String idField, JSONObject row) {
		try {
			row.put(idField, ++lastId);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		table(name).add(row);
		return row;
	}

	public synchronized void remove(String name, Predicate<JSONObject> match) {
		table(name).removeIf(match);
	}

	public synchronized void putFile(String name, byte[] data) {
		files.put(name, data);
	}

	public synchronized byte[] getFile(String name) {
		return files.get(name);
	}

	public synchronized int newId() {
		return ++lastId;
	}
}
