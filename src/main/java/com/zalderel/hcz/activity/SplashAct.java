/*
 * Runs the launch screen. It starts the analytics and network agents, picks the guide or the home
 * screen, starts MainService if it is not running, and requests the first page of main goods as
 * "getmain". After at least minSplashDelay it shows the stored splash image, then polls until
 * response() marks the goods reply as arrived, and opens the next screen with the cached reply as
 * the "getmain" extra. The flags and the handler are static and shared, so onCreate resets the
 * flags and onDestroy clears the handler's queue.
 */
package com.zalderel.hcz.activity;

import app.api.MainGoodsApi;

import app.common.AppUtils;
import app.common.LogUtils;
import app.common.PreferenceHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.analytics.AppInitializer;

import com.android.volley.toolbox.ImageLoader;
import com.baidu.kirin.StatUpdateAgent;
import com.baidu.mobstat.StatService;
import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.MainService;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.VolleyHelper;
import com.mato.sdk.proxy.Proxy;
import com.networkbench.agent.impl.NBSAppAgent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SplashAct extends BaseAct
{

	private ImageView splashImage;
	private Intent mainIntent = null;
	private long startTime;

	private static Handler handler = new Handler();
	private ProgressBar progressBar;

	/**
	 * Minimum time on screen counted from startTime, and also how long to wait before falling back
	 * to the stored image.
	 */
	private long minSplashDelay = 2000; // 2s
	private long jumpDelay = 1500; // 1.5s

	private boolean needGuide = false;

	public static boolean adShown = false;// 广告图片是否显示过

	public static boolean mainLoaded = false;

	public HashMap<String, ResponseMessage> responseCache = new HashMap<String, ResponseMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The flags are static and outlive earlier splash instances, so they are cleared for this
		// launch.
		adShown = false;
		mainLoaded = false;
		// A launch that only brings the existing task to the front closes this splash without any
		// setup.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			finish();
		}
		else
		{
			setContentView(R.layout.splash_activity);

			progressBar = (ProgressBar) findViewById(R.id.pb_splash);

			NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this);

			if (Proxy.start(this) == 0)
			{
				LogUtils.info("maa", "开启 maa成功");
			}
			else
			{
				LogUtils.info("maa", "开启 maa失败");
			}

			splashImage = (ImageView) findViewById(R.id.iv_splash_img);

			AppInitializer.init(this);

			// 百度 start
			StatService.setAppChannel(this, "", false);
			StatService.setOn(this, 1);
			// 百度 end

			StatUpdateAgent.setTestMode();
			// 是否需要提示引导页
			boolean guideKey = PreferenceHelper.getInstance().getBoolean("guide_Key");
			int oldVersionCode = PreferenceHelper.getInstance().getInt("Version");
			int curVersionCode = AppUtils.getVersionCode(this);
			// The guide shows when the version code is above the stored "Version" (stored 5,
			// current 6, for example) or when "guide_Key" is false. Neither value is written here.
			if (curVersionCode > oldVersionCode)
			{
				// 需要更新引导页
				needGuide = true;
			}
			else
			{
				if (!guideKey)
				{
					// 第一次启动
					needGuide = true;
				}
			}

			mainIntent = new Intent(this, needGuide ? GuideAct.class : HomeAct.class);
			// startTime is set only when the service is started here. Otherwise it stays 0, so the
			// elapsed time in onSplashImageReady is huge and no extra wait is added.
			if (!MainService.isRunOfService)
			{

				startService(new Intent(this, MainService.class));
				startTime = System.currentTimeMillis();
			}

			requestMainData();

			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					// If no image path arrives within minSplashDelay, the path saved by an earlier
					// launch is used.
					if (adShown == false)
					{
						adShown = true;
						onSplashImageReady("");
					}
				}
			}, minSplashDelay);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// A splash left before the jump drops its pending ad, wait and jump tasks.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void waitAndJump()
	{
		progressBar.setVisibility(View.VISIBLE);

		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// A failed reply also sets mainLoaded, so the jump still happens with a null
				// extra. Until the reply arrives, the check repeats every 1000 ms.
				if (mainLoaded)
				{
					mainIntent.putExtra("getmain", responseCache.get("getmain"));
					startActivity(mainIntent);
					finish();
				}
				else
				{
					SplashAct.handler.postDelayed(this, 1000);
				}
			}
		}, jumpDelay);

	}

	private void requestMainData()
	{
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("PageNum", "1");
		MainGoodsApi api = new MainGoodsApi(this);
		api.loadMainGoods(data, "getmain");
	}

	private void loadSplashImage(String url)
	{
		if (needGuide)
		{
			// When the guide is due, no image is loaded and the jump check runs at once.
			jumpDelay = 0;
		}
		else
		{
			VolleyHelper.getImageLoader().get(url, ImageLoader.getImageListener(splashImage, R.drawable.splash, R.drawable.splash));
		}
		waitAndJump();
	}

	public void onSplashImageReady(String imagePath)
	{
		try
		{
			if (TextUtils.isEmpty(imagePath))
			{
				imagePath = PreferenceHelper.getInstance().getStringOrDefault("splashImagePath", "http://");
			}
			else
			{
				PreferenceHelper.getInstance().putString("splashImagePath", imagePath);
			}
			long currentTime = System.currentTimeMillis();
			// Waits out the rest of minSplashDelay: started 800 ms ago, loading runs 1200 ms
			// later. On any exception the image is skipped but the jump still follows.
			long waitDelay = currentTime - startTime;
			if (waitDelay < minSplashDelay)
			{
				final String path = imagePath;
				handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						loadSplashImage(path);
					}
				}, minSplashDelay - waitDelay);
			}
			else
			{
				loadSplashImage(imagePath);
			}
		}
		catch (Exception e)
		{
			LogUtils.info("BaseAct", "启动页面广告页加载异常" + e.toString());
			if (needGuide)
			{
				jumpDelay = 0;
			}
			waitAndJump();
		}
	}

	@Override
	public void response(ResponseMessage rm)
	{
		if ("getmain".equals(rm.action))
		{
			mainLoaded = true;
			if ("1".equals(rm.getCode()))
			{
				responseCache.put("getmain", rm);
			}
			else
			{
				responseCache.put("getmain", null);
			}
		}
	}

}
