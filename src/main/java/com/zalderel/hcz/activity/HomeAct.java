/*
 * Builds the home screen: a five-page ViewPager whose header tabs stay in step with the page, a
 * left SlidingMenu of account entries, and a cart badge that is refreshed on every resume. Tab
 * clicks move the pager and pager swipes call selectTab, so both paths end with the same tab
 * coloring. Menu clicks go through a login gate and then menuTarget. On create it asks the server
 * for a newer version, and a positive reply shows UpdateOrExitDialog. downloadApk later fetches
 * the package on a worker thread and hands the file to ApkInstallDialog on the main thread.
 */
package com.zalderel.hcz.activity;

import app.api.VersionApi;
import app.common.AppUtils;
import app.common.JsonUtils;
import app.common.LogUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.LeftMenuAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.MainService;
import com.zalderel.hcz.base.MyApplication;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.MenuBean;
import com.zalderel.hcz.bean.UserInfoBean;
import com.zalderel.hcz.bean.VersionUpdateBean;
import com.zalderel.hcz.fragment.MainBaseFragment;
import com.zalderel.hcz.fragment.MainDutyFreeAreaFragment;
import com.zalderel.hcz.fragment.MainGrowingReputationFragment;
import com.zalderel.hcz.fragment.MainLastBerserkFragment;
import com.zalderel.hcz.fragment.MainSaleFragment;
import com.zalderel.hcz.fragment.MainWellOnLineFragment;
import com.zalderel.hcz.widget.ApkInstallDialog;
import com.zalderel.hcz.widget.UpdateOrExitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 首页：五个标签页（热卖、免税区、口碑、最后疯抢、即将上线），左侧“我的”菜单，购物车角标。
 */
public class HomeAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * These ids are stored in each MenuBean and read back in onItemClick and menuTarget, so
	 * routing depends on the id and not on the row's position in the list.
	 */
	private static final int MENU_MYSELF = 1;
	private static final int MENU_ORDER = 2;
	private static final int MENU_COLLECT = 3;
	private static final int MENU_HISTORY = 4;
	private static final int MENU_COMMENT = 5;
	private static final int MENU_COUPON = 6;
	private static final int MENU_ADDRESS = 7;
	private static final int MENU_REAL_NAME = 8;
	private static final int MENU_ABOUT = 9;

	private ViewPager viewPager;
	private TextView[] tabViews;
	private TextView cartCountView;
	private TextView menuUserView;
	private SlidingMenu slidingMenu;
	/**
	 * Filled by response when the server reports a newer version; downloadApk's completion
	 * callback passes this field to ApkInstallDialog, so response is expected to run first.
	 */
	private VersionUpdateBean versionBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_act);
		// Runs after setContentView because setContentView clears the content root that BaseAct
		// adds its overlay and loading layers to; true lets the back key dismiss the loading
		// layer.
		setupActivity(true);

		((ImageButton) findViewById(R.id.ib_home_menu)).setOnClickListener(this);
		findViewById(R.id.rl_home_cart).setOnClickListener(this);
		cartCountView = (TextView) findViewById(R.id.tv_home_cart_count);

		// The order of this array fixes the page indexes: tabViews[i] is page i in getItem, in
		// selectTab and in onClick's tab loop.
		tabViews = new TextView[] { (TextView) findViewById(R.id.tv_tab_sale),
				(TextView) findViewById(R.id.tv_tab_duty_free),
				(TextView) findViewById(R.id.tv_tab_reputation),
				(TextView) findViewById(R.id.tv_tab_berserk),
				(TextView) findViewById(R.id.tv_tab_well_online) };
		for (TextView tab : tabViews) {
			tab.setOnClickListener(this);
		}

		viewPager = (ViewPager) findViewById(R.id.vp_home);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only when the fragment manager holds no
				// fragment for that position, so MainService.saleFragment is replaced whenever a
				// new sale page is built.
				switch (position) {
					case 0:
						MainBaseFragment sale = new MainSaleFragment();
						MainService.saleFragment = sale;
						return sale;
					case 1:
						return new MainDutyFreeAreaFragment();
					case 2:
						return new MainGrowingReputationFragment();
					case 3:
						return new MainLastBerserkFragment();
					// Covers position 4, the last of the five pages counted by getCount.
					default:
						return new MainWellOnLineFragment();
				}
			}

			@Override
			public int getCount() {
				// The page count comes from the tab count, so a new tab also needs its own case in
				// getItem.
				return tabViews.length;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// onPageSelected does not fire for the page shown at start, so the first tab is colored by
		// hand.
		selectTab(0);

		// The menu is built here, before onResume, because onResume reads menuUserView and
		// slidingMenu.
		initLeftMenu();
		// The reply comes back later through response with the action "version_update".
		checkVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so a login or logout made on another page shows as soon as the
		// user returns here.
		updateMenuUser();
		MainService.setCartCount(this, cartCountView, false);
		// 从其它页面点“我的”返回时打开菜单
		if (UserSession.getInstance().openMenuOnReturn) {
			// The flag is cleared before the menu opens, so one request opens the menu once.
			UserSession.getInstance().openMenuOnReturn = false;
			slidingMenu.showMenu();
		}
	}

	private void initLeftMenu() {
		slidingMenu = new SlidingMenu(this);
		// SLIDING_WINDOW attaches the menu to the whole window, and with TOUCHMODE_FULLSCREEN a
		// swipe anywhere on the screen can open it.
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setMenu(R.layout.home_left_menu);

		// These views belong to the home_left_menu layout set just above, so they are looked up
		// through slidingMenu.
		menuUserView = (TextView) slidingMenu.findViewById(R.id.tv_menu_user);
		menuUserView.setOnClickListener(this);
		List<MenuBean> items = new ArrayList<MenuBean>();
		items.add(new MenuBean(MENU_MYSELF, "个人资料", R.drawable.ic_left_menu));
		items.add(new MenuBean(MENU_ORDER, "我的订单", R.drawable.ic_left_menu));
		items.add(new MenuBean(MENU_COLLECT, "我的收藏", R.drawable.ic_left_menu));
		items.add(new MenuBean(MENU_HISTORY, "浏览记录", R.drawable.ic_left_menu));
		items.add(new MenuBean(MENU_COMMENT, "我的口碑", R.drawable.ic_left_menu));
		items.add(new MenuBean(MENU_COUPON, "我的优惠券", R.drawable.ic_left_menu));
		items.add(new MenuBean(MENU_ADDRESS, "收货地址", R.drawable.ic_left_menu));
		items.add(new MenuBean(MENU_REAL_NAME, "实名认证", R.drawable.ic_left_menu));
		items.add(new MenuBean(MENU_ABOUT, "关于我们", R.drawable.ic_left_menu));
		LeftMenuAdapter menuAdapter = new LeftMenuAdapter(this);
		menuAdapter.updateItems(items);
		ListView menuList = (ListView) slidingMenu.findViewById(R.id.lv_left_menu);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(this);
	}

	/** 菜单顶部显示登录状态。 */
	private void updateMenuUser() {
		UserInfoBean user = getUserInfo();
		if (user == null) {
			menuUserView.setText("登录/注册");
		} else {
			// The nickname is shown when it is present; a null or empty nickname falls back to the
			// account name.
			menuUserView.setText(TextUtils.isEmpty(user.getNick_name()) ? user.getName() : user.getNick_name());
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabViews.length; i++) {
			// The selected tab gets c_ed145b and every other tab gets c_2f2f2f, so exactly one tab
			// is highlighted.
			tabViews[i].setTextColor(getResources().getColor(i == position ? R.color.c_ed145b : R.color.c_2f2f2f));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTrace.onClickEvent(view);
		MenuBean menu = (MenuBean) parent.getAdapter().getItem(position);
		// History and About open without an account; for any other item a logged-out user is sent
		// to login and nothing else opens.
		if (menu.id != MENU_HISTORY && menu.id != MENU_ABOUT && getUserInfo() == null) {
			AppUtils.startLoginActivity(this);
			return;
		}
		Intent intent = new Intent(this, menuTarget(menu.id));
		if (menu.id == MENU_ADDRESS) {
			// Only the address page receives the boolean extra "from" set to true.
			intent.putExtra("from", true);
		}
		startActivity(intent);
	}

	/**
	 * Maps a menu id to its activity class; MENU_ABOUT and any id not listed fall through to
	 * AboutAct.
	 */
	private Class<?> menuTarget(int id) {
		switch (id) {
			case MENU_MYSELF:
				return MySelfAct.class;
			case MENU_ORDER:
				return OrderListAct.class;
			case MENU_COLLECT:
				return CollectAct.class;
			case MENU_HISTORY:
				return HistoryAct.class;
			case MENU_COMMENT:
				return UserCommentAct.class;
			case MENU_COUPON:
				return MyCouponAct.class;
			case MENU_ADDRESS:
				return AddressAct.class;
			case MENU_REAL_NAME:
				return RealNameAct.class;
			default:
				return AboutAct.class;
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
			case R.id.ib_home_menu:
				slidingMenu.toggle();
				break;
			case R.id.tv_menu_user:
				if (getUserInfo() == null) {
					AppUtils.startLoginActivity(this);
				} else {
					startActivity(new Intent(this, MySelfAct.class));
				}
				break;
			case R.id.rl_home_cart:
				startActivity(new Intent(this, ShoppingCarAct.class));
				break;
			default:
				// A tab click jumps without animation; when the page changes, onPageSelected
				// recolors the tabs, and clicking the tab already shown changes nothing.
				for (int i = 0; i < tabViews.length; i++) {
					if (tabViews[i] == v) {
						viewPager.setCurrentItem(i, false);
					}
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press closes an open menu; otherwise the exit dialog opens. BaseAct's
		// back handling, which closes its loading and overlay layers, is not called on this page.
		if (slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return;
		}
		new UpdateOrExitDialog(this).show();
	}

	/** 检查新版本。 */
	private void checkVersion() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The version code is sent as text through string concatenation.
		params.put("versionCode", AppUtils.getVersionCode(this) + "");
		params.put("system", "Android");
		params.put("packagepr", getPackageName());
		params.put("versionName", AppUtils.getVersionName(this));
		// Recording the tag lets BaseAct.onDestroy cancel the request if the page closes before
		// the reply arrives.
		requestTags.add("version_update");
		VersionApi.checkUpdate(params, "version_update");
	}

	@Override
	public void response(ResponseMessage msg) {
		// Acts only when the action is "version_update", the body is non-empty and its JSON "flag"
		// is 1. Because super.response is not called, a reply never hides the loading layer here.
		if ("version_update".equals(msg.action) && !TextUtils.isEmpty(msg.message)
				&& JsonUtils.getInt(msg.message, "flag") == 1) {
			String data = JsonUtils.getString(msg.message, "msg");
			// The "msg" field can come back as the literal text "null", which is treated the same
			// as an empty field.
			if (!TextUtils.isEmpty(data) && !TextUtils.equals(data, "null")) {
				versionBean = JsonUtils.fromJson(data, VersionUpdateBean.class);
				new UpdateOrExitDialog(this, versionBean).show();
			}
		}
	}

	/** 下载新版本安装包，完成后提示安装。 */
	public void downloadApk(final String url) {
		// The package always goes to update.apk in MyApplication.cacheDir, so each download
		// overwrites the previous one.
		showToast("正在下载新版本…", true);
		final File apkFile = new File(MyApplication.cacheDir, "update.apk");
		// The handler is bound to the main looper, so the dialog and the toast it posts run on the
		// UI thread, not on the download thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apkFile);
					byte[] buffer = new byte[8192];
					int n;
					// read returns -1 at end of stream, which ends the loop.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					// ok becomes true only after the whole body is written and both streams are
					// closed; any exception before that leaves it false, and the error is logged.
					ok = true;
				} catch (Exception e) {
					LogUtils.error("HomeAct", "downloadApk: " + e);
				}
				// Copied into a final local so the Runnable posted to the main thread can read it.
				final boolean done = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (done) {
							new ApkInstallDialog(HomeAct.this, versionBean, apkFile).show();
						} else {
							showToast("下载失败", false);
						}
					}
				});
			}
		}, "downloadApk").start();
	}
}
