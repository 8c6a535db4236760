/*
 * Reads single fields from JSON object text with org.json, and whole objects with one shared Gson.
 * Every helper returns null or 0 on bad input rather than throwing.
 */
package app.common;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	private static final Gson GSON = new Gson();

	/**
	 * The value under key as text: nested objects and arrays come back as their JSON text, JSON null
	 * as "null". Null when the key is absent or the json cannot be parsed.
	 */
	public static String getString(String json, String key) {
		JSONObject object = parse(json);
		if (object == null || !object.has(key)) {
			return null;
		}
		return object.optString(key);
	}

	/** The value under key as an int (a numeric string counts); 0 when absent or not a number. */
	public static int getInt(String json, String key) {
		JSONObject object = parse(json);
		// optInt also reads numeric strings: {"n":"12"} gives 12, while {"n":"x"} gives 0, the
		// same as a missing key.
		return object == null ? 0 : object.optInt(key);
	}

	/** Gson parse of json; null on null input or a parse failure. */
	public static <T> T fromJson(String json, Class<T> type) {
		if (json == null) {
			return null;
		}
		try {
			return GSON.fromJson(json, type);
		} catch (RuntimeException e) {
			LogUtils.error("JsonUtils", "解析失败：" + e.getMessage());
			return null;
		}
	}

	private static JSONObject parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			return null;
		}
	}
}
