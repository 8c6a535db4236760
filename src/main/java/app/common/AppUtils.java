/*
 * Collects small helpers: pixel and screen sizes, version lookups, input checks, text and
 * clipboard helpers, and starting the login screen. It also saves the logged-in user with Java
 * serialization to one file in the app's files directory. The two file methods need
 * AppConstants.appContext to be set before they run. deserializeFromFile throws, rather than
 * returning null, when nothing has been saved.
 */
package app.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.zalderel.hcz.activity.LoginAct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.regex.Pattern;

public class AppUtils {
	/** Name of the file, in the app's files directory, that holds the logged-in user. */
	private static final String USER_FILE_NAME = "my";

	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/** 6 to 16 letters or digits. */
	private static final Pattern PASSWORD_PATTERN = Pattern.compile("^[A-Za-z0-9]{6,16}$");

	public static int dpToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5.0, so 5 px instead of the truncated 4.
		return (int) (dp * density + 0.5f);
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// A failed lookup gives 0 here and "" for the name, so callers never receive null.
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks for no extra details; versionCode and versionName come back even so.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.error("AppUtils", "读取版本信息失败：" + e.getMessage());
			return null;
		}
	}

	public static boolean isValidEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	public static boolean isValidPassword(String password) {
		return password != null && PASSWORD_PATTERN.matcher(password).matches();
	}

	/** Joins the items with the separator, e.g. [1, 2, 3] and ',' give "1,2,3". */
	public static String joinList(List<String> items, char separator) {
		StringBuilder sb = new StringBuilder();
		// A null list gives "", the same as an empty one.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(items.get(i));
			}
		}
		return sb.toString();
	}

	public static int measureTextWidth(TextPaint paint, String text) {
		// Rounds up so the measured width never falls short: 10.2 px gives 11.
		return (int) Math.ceil(paint.measureText(text));
	}

	public static void moveCursorToEnd(EditText editText) {
		editText.setSelection(editText.getText().length());
	}

	public static void copyToClipboard(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// Replaces whatever the clipboard held; "text" is only the clip's label.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	public static void startLoginActivity(Activity activity) {
		activity.startActivity(new Intent(activity, LoginAct.class));
	}

	/** Reads the logged-in user saved by serializeToFile. */
	public static Object deserializeFromFile() throws Exception {
		// FileNotFoundException is thrown when no user has been saved yet.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(getUserFile()));
		try {
			// The stream is closed even when readObject throws.
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/** Saves the logged-in user to the file deserializeFromFile reads (and UserSession.logout deletes). */
	public static void serializeToFile(Object object) throws Exception {
		// FileOutputStream truncates the file, so the previously saved user is overwritten.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getUserFile()));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	private static File getUserFile() {
		// Throws NullPointerException while AppConstants.appContext is still unset.
		return new File(AppConstants.appContext.getFilesDir(), USER_FILE_NAME);
	}
}
