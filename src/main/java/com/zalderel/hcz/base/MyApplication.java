/*
 * Sets up the process-wide state when the application starts. It initialises VolleyHelper and the
 * other request manager, publishes the application context, installs the crash handler, chooses
 * cache and picture directories on external storage or in internal files, and configures Universal
 * Image Loader. It also keeps the list of live BaseAct instances that findActivity searches.
 */
package com.zalderel.hcz.base;

import app.common.AppConstants;
import app.common.CrashHandler;
import app.common.FileUtil;
import app.common.PreferenceHelper;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import com.android.http.RequestManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends Application {
	public static final String APP_TAG = "SHOP";
	/**
	 * Assigned only at the end of onCreate, so code that runs earlier must use
	 * AppConstants.appContext.
	 */
	public static Context appContext;
	public static File cacheDir;
	public static File storageDir;

	/**
	 * findActivity scans this list in order.
	 */
	public static ArrayList<BaseAct> activityStack = new ArrayList<BaseAct>();

	@Override
	public void onCreate() {

		super.onCreate();

		// VolleyHelper.init reads AppConstants.CACHE_DIR_NAME now, before that name may get the
		// "_1" suffix below.
		VolleyHelper.init(this);
		RequestManager.getInstance().init(this);
		AppConstants.appContext = getApplicationContext();
		PreferenceHelper.getInstance().init(AppConstants.appContext);
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler
				.getInstance(AppConstants.appContext));

		boolean hasSDCard = initStorage();

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		} else if (cacheDir.isFile()) {
			AppConstants.CACHE_DIR_NAME += "_1";
			if(hasSDCard){
				cacheDir=new File(Environment.getExternalStorageDirectory(), AppConstants.CACHE_DIR_NAME);
			}else{
				cacheDir=new File(getFilesDir(), AppConstants.CACHE_DIR_NAME);
			}
			cacheDir.mkdirs();
		}
		createStorageDirs();
		initImageLoader(getApplicationContext());
		
		appContext=getApplicationContext();
	}
	
	public boolean initStorage(){
		// External storage is used only when it is mounted and FileUtil.getSdCardFreeSize reports
		// more than 1024*1024*60. Otherwise both directories go under the app's files directory.
		boolean hasSDCard=FileUtil.isSdCardMounted()?(FileUtil.getSdCardFreeSize()>1024*1024*60):false;
		
		if (hasSDCard) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					AppConstants.CACHE_DIR_NAME);
			storageDir = new File(Environment.getExternalStorageDirectory(),
					AppConstants.CROP_PICS_PATH);
		} else {
			cacheDir=new File(getFilesDir(), AppConstants.CACHE_DIR_NAME);
			storageDir=new File(getFilesDir(), AppConstants.CROP_PICS_PATH);
		}
		return hasSDCard;
	}

	public static void createStorageDirs() {
		if (null != storageDir && !storageDir.exists()) {
			storageDir.mkdirs();
		}
	}

	public static BaseAct findActivity(String activityClassName) {
		for (BaseAct act : activityStack) {
			// Matches on a substring of the class name and returns the first match in stack order,
			// or null when none matches.
			if (act.getClass().getName().indexOf(activityClassName) >= 0) {
				return act;
			}
		}
		return null;
	}

	public static void initImageLoader(Context context) {
		// Uses a disk cache of 300 MB with MD5-hashed file names. The newest requests are
		// processed first, and loader threads run two below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(300 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
}
