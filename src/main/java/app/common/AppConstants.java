/*
 * Holds app-wide settings: the server address read once at class load, storage paths, the share
 * text and the share SDK keys.
 */
package app.common;

import android.content.Context;

public class AppConstants {
	/** The application context, set by MyApplication.onCreate. */
	public static Context appContext;

	/**
	 * Address of the shop server, ending with "/". The system property "shop.server" points the app
	 * at another server (e.g. the stand-in server on this machine).
	 */
	public static final String SERVER_URL = System.getProperty("shop.server", "http://mobile.shop.example/");

	/** The shop site, the default link of a share. */
	public static final String SITE_URL = SERVER_URL;

	/** Cache directory, relative to the storage root; MyApplication appends "_1" if a file is in the way. */
	public static String CACHE_DIR_NAME = "ExampleShop/Cache";

	/** Directory of cropped pictures, relative to the storage root. */
	public static String CROP_PICS_PATH = "ExampleShop/Crop";

	public static final String RMB_SYMBOL = "¥";

	public static final String SHARE_TEXT = "我在商城发现了一件好东西，快来看看吧！";

	// Keys of the share SDKs (placeholders: the SDKs here are stand-ins).
	public static final String QQ_APP_ID = "100000000";
	public static final String QQ_APP_KEY = "qq_app_key";
	public static final String WEIXIN_APP_ID = "wx0000000000000000";
	public static final String WEIXIN_APP_SECRET = "weixin_app_secret";
}
