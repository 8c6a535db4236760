/*
 * Wraps one private SharedPreferences file in a lazily created singleton with typed getters and
 * setters; init must run first because preferences stays null until then.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {

	public SharedPreferences preferences;
	private static PreferenceHelper instance;

	private PreferenceHelper() {
	}

	/**
	 * Not synchronized: the first call creates the instance, and later calls return it.
	 */
	public static PreferenceHelper getInstance() {
		if (instance == null) {
			instance = new PreferenceHelper();
		}
		return instance;
	}

	public void init(Context context) {
		preferences = context.getSharedPreferences("hcz_setting",
				Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread, and each setter commits its own
		// single-key edit.
		editor.commit();
	}

	public String getString(String key) {
		// A missing key gives null here; the other getters give false, 0L and 0.
		return preferences.getString(key, null);
	}

	public String getStringOrDefault(String key, String defaultString) {
		return preferences.getString(key, defaultString);
	}

	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBoolean(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putLong(String key, long value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public long getLong(String key) {
		return preferences.getLong(key, 0);
	}

	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

}
