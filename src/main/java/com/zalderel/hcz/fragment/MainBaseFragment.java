/*
 * Base for the main tab pages. It keeps the activity on attach and lets a subclass register a
 * retry action each time its view is created. Its helpers decorate the subclass's listView with a
 * loading footer, a tap-to-retry empty view and a banner header. Paging runs through
 * scrollListener, which calls loadMore when the list settles on its last row. refresh, loadMore,
 * initRefresh and setupRetry are empty hooks for subclasses. The banner helpers all go through
 * initHeaderBanner, so listView must be set before any of them is called.
 */
package com.zalderel.hcz.fragment;

import app.common.AppUtils;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.BannerAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.bean.BannerInfoBean;
import com.zalderel.hcz.widget.NetworkChecker;
import com.zalderel.hcz.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页各标签页的基类：列表底部提示、滑到底部加载更多、顶部banner、空列表时点击重试。
 */
public abstract class MainBaseFragment extends Fragment implements ResponseListener {

	/** 本页发出的请求标签。 */
	public List<String> requestTags = new ArrayList<String>();

	protected Activity activity;
	protected boolean dataLoaded = false;

	protected ListView listView;
	protected BaseAdapter adapter;
	protected View footerView;
	protected PullToRefreshView refreshView;
	/**
	 * While true, the scroll listener no longer calls loadMore.
	 */
	protected boolean noMoreData = false;

	/** 列表滑到最后一行并停下时加载下一页。 */
	protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes header and footer rows. With one banner header, 20 items and the
			// footer, the count is 22, and loading starts once position 21 (the footer) is visible
			// and scrolling has stopped. The count check keeps a list with no rows at all from
			// triggering it.
			if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
					&& view.getLastVisiblePosition() >= view.getCount() - 1 && !noMoreData) {
				loadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Used by the empty view; when it is null, a tap falls back to refresh.
	 */
	private NetworkChecker.OnRetryCallback retryCallback;
	private FrameLayout bannerLayout;
	private ImageView defaultBanner;
	private AdapterViewFlipper bannerFlipper;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Subclasses register their retry action here, once for every new view.
		setupRetry();
	}

	/** 列表随视图一起丢弃，banner栏也要在新的列表上重建。 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		bannerLayout = null;
	}

	/** 重新加载第一页。 */
	protected void refresh() {
	}

	/** 加载下一页。 */
	protected void loadMore() {
	}

	/** 子类在此设置下拉刷新控件。 */
	protected void initRefresh() {
	}

	/** 子类在此用setOnRetryCallback登记重试动作。 */
	public void setupRetry() {
	}

	public void setOnRetryCallback(NetworkChecker.OnRetryCallback callback) {
		this.retryCallback = callback;
	}

	/** 列表回到顶部并重新加载第一页。 */
	protected void reloadList(ListView list) {
		if (list != null) {
			// Returns the list to its first row before the first page is requested; a null list
			// only triggers the refresh.
			list.setSelection(0);
		}
		refresh();
	}

	public void showLoading() {
		if (getActivity() instanceof BaseAct) {
			((BaseAct) getActivity()).showLoading();
		}
	}

	public void dismissLoading() {
		if (getActivity() instanceof BaseAct) {
			((BaseAct) getActivity()).dismissLoading();
		}
	}

	/** 在listView底部加入“加载更多”提示。 */
	protected void initFooterView() {
		footerView = View.inflate(getActivity(), R.layout.pull_refresh_footer, null);
		if (listView != null) {
			// Added as not selectable. If listView is not set yet, the footer is inflated but
			// never attached.
			listView.addFooterView(footerView, null, false);
		}
	}

	/** 列表为空时显示的提示，点击后重试。 */
	protected void initEmptyView() {
		TextView emptyView = new TextView(getActivity());
		emptyView.setText("暂无数据，点击重试");
		emptyView.setGravity(Gravity.CENTER);
		// The view starts GONE, and ListView.setEmptyView shows it only while the adapter is
		// empty. It is added to the fragment's root view, so that root must be a ViewGroup and
		// listView must already be set.
		emptyView.setTextColor(getResources().getColor(R.color.c_999999));
		emptyView.setVisibility(View.GONE);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A registered retry action takes precedence over reloading the first page.
				if (retryCallback != null) {
					retryCallback.onRetry();
				} else {
					refresh();
				}
			}
		});
		ViewGroup root = (ViewGroup) getView();
		root.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(emptyView);
	}

	/** 在列表顶部加入banner栏（先显示默认图）。 */
	protected void initHeaderBanner() {
		// This guard keeps one banner header per view. onDestroyView clears it, so a recreated
		// list gets its own header.
		if (bannerLayout != null) {
			return;
		}
		bannerLayout = new FrameLayout(getActivity());
		int width = AppUtils.getScreenWidth(getActivity());
		// The height keeps the 720:300 ratio of the default image: a 1080 px wide screen gives
		// 1080 * 300 / 720 = 450 px.
		bannerLayout.setLayoutParams(new AbsListView.LayoutParams(width, width * 300 / 720));
		defaultBanner = new ImageView(getActivity());
		defaultBanner.setScaleType(ImageView.ScaleType.FIT_XY);
		defaultBanner.setImageResource(R.drawable.default_image_720x300);
		bannerLayout.addView(defaultBanner);
		bannerFlipper = new AdapterViewFlipper(getActivity());
		bannerFlipper.setId(R.id.vf_banner);
		// The flipper switches slides every 4000 ms and stays hidden until setBanners gives it an
		// adapter.
		bannerFlipper.setFlipInterval(4000);
		bannerFlipper.setVisibility(View.GONE);
		bannerLayout.addView(bannerFlipper);
		listView.addHeaderView(bannerLayout, null, false);
	}

	public void showBanner() {
		initHeaderBanner();
		bannerLayout.setVisibility(View.VISIBLE);
	}

	public void showDefaultBanner() {
		initHeaderBanner();
		// Rotation stops before the flipper is hidden, so it does not keep advancing while only
		// the default image shows.
		bannerFlipper.stopFlipping();
		bannerFlipper.setVisibility(View.GONE);
		defaultBanner.setVisibility(View.VISIBLE);
	}

	/** 用服务器返回的banner列表填充banner栏，多张时自动轮播。 */
	@SuppressWarnings("rawtypes")
	public void setBanners(List banners) {
		initHeaderBanner();
		List<String> imageUrls = new ArrayList<String>();
		List<BannerInfoBean> infos = new ArrayList<BannerInfoBean>();
		for (Object o : banners) {
			// Every element must be a BannerInfoBean or the cast throws. URLs and beans are added
			// in the same order, so index i in one list matches index i in the other.
			BannerInfoBean info = (BannerInfoBean) o;
			imageUrls.add(info.getImage_url());
			infos.add(info);
		}
		bannerFlipper.setAdapter(new BannerAdapter(getActivity(), imageUrls, infos, this));
		bannerFlipper.setVisibility(View.VISIBLE);
		defaultBanner.setVisibility(View.GONE);
		// A single banner stays still; with two or more, the flipper rotates.
		if (imageUrls.size() > 1) {
			bannerFlipper.startFlipping();
		}
	}
}
