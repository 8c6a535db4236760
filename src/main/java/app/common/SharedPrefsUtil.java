/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, with typed save and read helpers.
 * Each save opens an editor, puts one value and commits synchronously, returning commit's success
 * flag. Each read passes a default, and the short forms use null, -1, -1L, -1f or false. The class
 * cannot be instantiated.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {
    /**
     * Not final, so reassigning it redirects every later call to a different preferences file;
     * values written earlier stay in the old file.
     */
    public static String PREFS_NAME = "DemoAndroidCommon";

    private SharedPrefsUtil() {
        // Throwing here also blocks instances created through reflection; the private modifier
        // alone only stops ordinary calls.
        throw new AssertionError();
    }

    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes on the calling thread and returns false if the write fails, which is why
        // the result is passed back to the caller.
        return editor.commit();
    }

    public static String getString(Context context, String key) {
        // A missing key and a key stored with a null value both come back as null here.
        return getStringOrDefault(context, key, null);
    }

    public static String getStringOrDefault(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static boolean saveInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static int getInt(Context context, String key) {
        // A stored -1 looks the same as a missing key; call getIntOrDefault with another sentinel
        // when the two must be told apart.
        return getIntOrDefault(context, key, -1);
    }

    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reading a key that was saved as another type, for example with saveString, throws
        // ClassCastException from SharedPreferences.
        return settings.getInt(key, defaultValue);
    }

    public static boolean saveLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static long getLong(Context context, String key) {
        return getLongOrDefault(context, key, -1L);
    }

    public static long getLongOrDefault(Context context, String key, long defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    public static boolean saveFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static float getFloat(Context context, String key) {
        // As with getInt, a stored -1f can't be told apart from a missing key.
        return getFloatOrDefault(context, key, -1f);
    }

    public static float getFloatOrDefault(Context context, String key, float defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);
    }

    public static boolean saveBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A stored false and a missing key give the same result; use getBooleanOrDefault with true
        // to detect absence.
        return getBooleanOrDefault(context, key, false);
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }
}
