/*
 * Each page pushes itself onto MyApplication.activityStack in onCreate and removes itself in
 * onDestroy. It registers as ApiClient's response listener on create and again on every resume, so
 * replies reach whichever page returned to the front. Requests are recorded in requestTags and
 * cancelled through VolleyHelper on destroy. setupActivity adds two full-screen layers to the
 * content root, a dim overlay for dialog views and a loading layer, and onBackPressed closes them
 * before it lets the page leave. The list fields and scrollListener give subclasses paging: a stop
 * at the bottom calls loadMore until noMoreData is set.
 */
package com.zalderel.hcz.base;

import app.common.AppUtils;
import app.common.LogUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.bean.UserInfoBean;
import com.zalderel.hcz.widget.ListLoadHelper;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.zalderel.hcz.widget.ToastDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有页面的基类：登记到MyApplication.activityStack，在前台时接收ApiClient的回调，退出时取消本页的请求；
 * 提供加载提示、浮层对话框、toast、列表底部提示和滑到底部加载更多。
 */
public abstract class BaseAct extends FragmentActivity implements ResponseListener {

	/** 本页发出的请求标签，页面销毁时逐个取消。 */
	public List<String> requestTags = new ArrayList<String>();

	/**
	 * Both are set to this in onCreate, so they are null before super.onCreate runs in a subclass.
	 */
	protected Context context;
	protected Activity activity;

	protected ListView listView;
	protected BaseAdapter adapter;
	protected View footerView;
	/** 底部的“没有更多了”提示。 */
	protected View noMoreView;
	protected TextView footerText;
	protected ProgressBar footerProgress;
	protected PullToRefreshView refreshView;
	/** 为true时不再加载下一页。 */
	protected boolean noMoreData = false;

	/** 列表滑到最后一行并停下时加载下一页。 */
	protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Example: with getCount 21 (footer rows included), stopping while position 20 is
			// visible calls loadMore, unless noMoreData is set or the list is empty.
			if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
					&& view.getLastVisiblePosition() >= view.getCount() - 1 && !noMoreData) {
				loadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	private FrameLayout overlayLayout;
	private View loadingView;
	/**
	 * Stays true until setupActivity sets it; it decides whether back can hide the loading layer.
	 */
	private boolean loadingCancelable = true;
	/**
	 * Read only by checkLogin.
	 */
	private boolean loginRequired = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		activity = this;
		MyApplication.activityStack.add(this);
		// Set here and again in onResume, so after another page takes over, returning here routes
		// replies back to this page.
		ApiClient.setResponseListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ApiClient.setResponseListener(this);
	}

	@Override
	protected void onDestroy() {
		// Only tags a subclass added to requestTags are cancelled, so a request must be recorded
		// when it is sent.
		for (String tag : requestTags) {
			VolleyHelper.cancelRequests(tag);
		}
		requestTags.clear();
		MyApplication.activityStack.remove(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While loading is visible the back key never leaves the page: it hides the layer when
		// cancelable, and otherwise does nothing.
		if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
			if (loadingCancelable) {
				dismissLoading();
			}
			return;
		}
		if (overlayLayout != null && overlayLayout.getVisibility() == View.VISIBLE) {
			dismissDialogView();
			return;
		}
		super.onBackPressed();
	}

	/**
	 * setContentView之后调用一次：准备浮层和加载提示。
	 * 
	 * @param loadingCancelable
	 *            加载提示能否用返回键取消（提交类页面传false）
	 */
	protected void setupActivity(boolean loadingCancelable) {
		this.loadingCancelable = loadingCancelable;
		// The overlay is added before the loading layer; each one is brought to the front when
		// shown, so the last one shown is on top.
		getOverlay();
		initLoadingView();
		onBaseReady();
	}

	/** 基础视图准备好后调用，子类可覆盖。 */
	protected void onBaseReady() {
	}

	private void initLoadingView() {
		if (loadingView == null) {
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER);
			// Semi-transparent black in ARGB; setClickable makes the layer take touches so the
			// views beneath cannot be used while it shows.
			layout.setBackgroundColor(0x66000000);
			layout.setClickable(true);
			layout.addView(new ProgressBar(this));
			TextView text = new TextView(this);
			text.setText("加载中…");
			text.setTextColor(Color.WHITE);
			layout.addView(text);
			layout.setVisibility(View.GONE);
			// android.R.id.content is a FrameLayout, which is why contentRoot can cast it and
			// these MATCH_PARENT params cover the page.
			contentRoot().addView(layout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			loadingView = layout;
		}
	}

	/** 标题栏设置，子类在此注册点击标题回到顶部的回调。 */
	protected void initTitleBar() {
	}

	private FrameLayout contentRoot() {
		return (FrameLayout) findViewById(android.R.id.content);
	}

	private FrameLayout getOverlay() {
		if (overlayLayout == null) {
			overlayLayout = new FrameLayout(this);
			overlayLayout.setBackgroundColor(0x99000000);
			overlayLayout.setVisibility(View.GONE);
			// A tap on the dim area closes the overlay; dialog views are made clickable in
			// addDialogView, so taps on them stay with them.
			overlayLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialogView();
				}
			});
			contentRoot().addView(overlayLayout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return overlayLayout;
	}

	public void showLoading() {
		initLoadingView();
		// Brought to the front on each call because the overlay may have been raised above it
		// since.
		loadingView.bringToFront();
		loadingView.setVisibility(View.VISIBLE);
	}

	public void dismissLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void showToast(String text, boolean success) {
		new ToastDialog(text, 0, AppUtils.dpToPx(this, 75), success);
	}

	/** 把浮层视图加入本页（先隐藏），之后可用本页的findViewById找到它的控件。 */
	public void addDialogView(View view) {
		view.setVisibility(View.GONE);
		view.setClickable(true);
		// Each dialog view is centered, as wide as the screen and as tall as its content.
		getOverlay().addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** 显示id对应的浮层视图，其余浮层隐藏。 */
	public void showDialogView(int id) {
		FrameLayout overlay = getOverlay();
		for (int i = 0; i < overlay.getChildCount(); i++) {
			View child = overlay.getChildAt(i);
			// Children are matched by view id, so each dialog view needs its own id; an id that
			// matches none hides them all but still shows the dim layer.
			child.setVisibility(child.getId() == id ? View.VISIBLE : View.GONE);
		}
		overlay.bringToFront();
		overlay.setVisibility(View.VISIBLE);
	}

	public void dismissDialogView() {
		if (overlayLayout != null) {
			// Only the container is hidden; the children keep their visibility until the next
			// showDialogView.
			overlayLayout.setVisibility(View.GONE);
		}
	}

	/** 请求的回复；子类处理自己的动作，这里只收起加载提示。 */
	@Override
	public void response(ResponseMessage msg) {
		// A subclass that overrides this without calling super must hide the loading layer itself.
		dismissLoading();
	}

	/** 离开本页。 */
	public void exitPage() {
		dismissDialogView();
		finish();
	}

	public UserInfoBean getUserInfo() {
		return UserSession.getInstance().getUserInfo();
	}

	/** 保存当前登录用户，下次启动由UserSession读回。 */
	public void saveUserInfo() {
		try {
			// A failed write is only logged, and the user already set in UserSession stays in
			// place.
			AppUtils.serializeToFile(UserSession.getInstance().userInfo);
		} catch (Exception e) {
			LogUtils.error("BaseAct", "saveUserInfo: " + e);
		}
	}

	protected void setLoginRequired(boolean loginRequired) {
		this.loginRequired = loginRequired;
	}

	/** 需要登录的页面在未登录时转到登录页。 */
	protected void checkLogin() {
		// Does nothing unless setLoginRequired(true) was called first.
		if (loginRequired && getUserInfo() == null) {
			AppUtils.startLoginActivity(this);
		}
	}

	/** 页码和底部状态复位，下拉/上拉结束。 */
	protected void resetState() {
		// Clearing noMoreData lets scrollListener load pages again; both the header and the footer
		// refresh are ended, whichever one was running.
		noMoreData = false;
		if (refreshView != null) {
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}
	}

	/** 在listView底部加入“加载更多”提示。 */
	public void initFooterView() {
		footerView = View.inflate(this, R.layout.pull_refresh_footer, null);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pb_footerview);
		footerText = (TextView) footerView.findViewById(R.id.tv_footerview);
		noMoreView = footerView.findViewById(R.id.tv_footer_no_more);
		// The footer is attached only if listView was assigned first, and it is added as not
		// selectable.
		if (listView != null) {
			listView.addFooterView(footerView, null, false);
		}
	}

	/** 列表滑到底部时调用，子类加载下一页。 */
	protected void loadMore() {
	}

	/** 子类在此设置下拉刷新控件。 */
	protected void initRefresh() {
	}

	/** 点击标题栏时调用callback（子类在其中让列表回到顶部）。 */
	protected void setListReadyCallback(final ListLoadHelper.ListReadyCallback callback) {
		// Works only when the layout has a tv_head_title view; the callback runs on every tap.
		View title = findViewById(R.id.tv_head_title);
		if (title != null) {
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onReady();
				}
			});
		}
	}

	/** 列表回到顶部。 */
	protected void bindListView(ListView list) {
		if (list != null) {
			// A null list is ignored.
			list.setSelection(0);
		}
	}
}
