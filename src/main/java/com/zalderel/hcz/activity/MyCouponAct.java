/*
 * Shows the signed-in member's coupons in two tabs, usable (type "1") and expired (type "2"), and
 * lets the member bind a new coupon by its number. Each tab is a page of a view pager that holds a
 * pull-to-refresh list. Requests go out through MyCouponApi, and every result comes back in
 * response(), which dispatches on the action name: "my_coupon" for list pages and "add_coupon" for
 * binding. Both tabs share one coupon list, one footer view, pageNum and currentType, so only the
 * selected tab holds data. Switching tabs clears that list, moves the footer and reloads page 1,
 * and loadMore asks for the following pages of the current type.
 */
package com.zalderel.hcz.activity;

import app.api.MyCouponApi;

import app.common.AppUtils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.MyCouponPagerAdapter;
import com.zalderel.hcz.adapter.CouponAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.AddCouponBean;
import com.zalderel.hcz.bean.CouponBean;
import com.zalderel.hcz.widget.NoScrollViewPage;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 我的优惠券
 */
public class MyCouponAct extends BaseAct implements View.OnClickListener {
	/**
	 * Type codes sent as the flag and MainType values. currentType is only ever assigned one of
	 * these two constants and is compared to them with ==, so any new assignment must use the
	 * constants themselves, not equal strings.
	 */
	public static final String TYPE_ENABLE = "1";// 未过期
	public static final String TYPE_OUTDATE = "2";// 已过期

	private MyCouponApi requestHelper;

	private RelativeLayout enableTabLayout;
	private TextView enableTabText;
	private View enableTabLine;
	private RelativeLayout outdateTabLayout;
	private TextView outdateTabText;
	private View outdateTabLine;
	private EditText couponNumberInput;
	private Button bindButton;

	private LinearLayout enableEmptyLayout;
	private LinearLayout outdateEmptyLayout;

	private ImageButton backButton;
	private TextView titleText;

	private ListView enableListView; // 可使用的
	private ListView outdateListView;

	private List<View> pageViews = new ArrayList<View>();
	private MyCouponPagerAdapter pagerAdapter;
	private NoScrollViewPage viewPager;
	private View enablePage;
	private View outdatePage;

	private CouponAdapter outdateAdapter;
	private CouponAdapter enableAdapter;
	private PullToRefreshView enableRefreshView;
	private PullToRefreshView outdateRefreshView;

	/**
	 * Single backing list handed to whichever adapter gets created. Both adapters share it, so
	 * clearing it empties both tabs, and only the selected tab's coupons are held at any time.
	 */
	private List<CouponBean> couponList = new ArrayList<CouponBean>();
	private List<CouponBean> fetchedCoupons = new ArrayList<CouponBean>();
	private ScheduledExecutorService scheduler;
	private String currentType = TYPE_ENABLE;
	/**
	 * One-based page of the current type last requested. requestFirstPage resets it to 1,
	 * requestNextPage increments it before sending, and updateFooterVisibility steps it back when
	 * a page brings nothing.
	 */
	private int pageNum = 1;
	private String mainType = TYPE_ENABLE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycoupon_act);
		// Created before initViews, because initViews ends by requesting the first page through
		// it.
		requestHelper = new MyCouponApi(this);
		setupActivity(true);
		initViews();
	}

	private void initViews() {
		enableTabLayout = (RelativeLayout) findViewById(R.id.ll_coupon_enable);
		enableTabText = (TextView) findViewById(R.id.tv_coupon_enable);
		enableTabLine = findViewById(R.id.v_coupon_enable);
		enableTabLayout.setOnClickListener(this);

		outdateTabLayout = (RelativeLayout) findViewById(R.id.ll_coupon_outdate);
		outdateTabText = (TextView) findViewById(R.id.tv_coupon_outdate);
		outdateTabLine = findViewById(R.id.v_coupon_outdate);
		outdateTabLayout.setOnClickListener(this);

		bindButton = (Button) findViewById(R.id.btn_coupon_binding);
		bindButton.setOnClickListener(this);
		couponNumberInput = (EditText) findViewById(R.id.et_coupon_number);

		LayoutInflater inflater = LayoutInflater.from(this);
		enablePage = inflater.inflate(R.layout.coupon_list, null);
		outdatePage = inflater.inflate(R.layout.coupon_list, null);

		pageViews.add(enablePage);
		pageViews.add(outdatePage);

		// Each page is inflated from the same layout, so these lookups are scoped to that page's
		// view to keep the two lists and refresh views apart.
		enableEmptyLayout = (LinearLayout) enablePage
				.findViewById(R.id.ll_coupon_enable_zero);
		outdateEmptyLayout = (LinearLayout) outdatePage
				.findViewById(R.id.ll_coupon_outdate_zero);

		enableListView = (ListView) enablePage.findViewById(R.id.lv_coupon);
		outdateListView = (ListView) outdatePage.findViewById(R.id.lv_coupon);

		enableListView.setOnScrollListener(scrollListener);
		outdateListView.setOnScrollListener(scrollListener);

		enableRefreshView = (PullToRefreshView) enablePage
				.findViewById(R.id.pull_to_refresh);
		outdateRefreshView = (PullToRefreshView) outdatePage
				.findViewById(R.id.pull_to_refresh);
		setupRefresh(enableRefreshView);
		setupRefresh(outdateRefreshView);

		// initFooterView reads enableListView, so it must run after the list lookups above. It
		// adds the footer to the usable list with 10dp padding, which the next lines widen to 20dp
		// and hide until a response decides its state.
		initFooterView();
		if (footerView != null) {
			footerView.setPadding(0, AppUtils.dpToPx(this, 20.0F), 0,
					AppUtils.dpToPx(this, 20.0F));
		}
		if (footerView != null) {
			footerView.setVisibility(View.INVISIBLE);
		}

		pagerAdapter = new MyCouponPagerAdapter(this, pageViews);

		viewPager = (NoScrollViewPage) findViewById(R.id.vp_coupon);
		switchTab(true, false); // 默认选取未过期券
		viewPager.setCurrentItem(0);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setEnabled(false);

		// 返回按钮
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_head_title);
		titleText.setText(getResources().getString(R.string.my_coupon));

		clearAdapters();
		loadCoupons(currentType);
	}

	private void loadCoupons(String type) {
		requestFirstPage(type);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				0);
	}

	@Override
	public void response(ResponseMessage responseMessage) {
		// Loading is dismissed for every response, whatever its action.
		dismissLoading();
		// Header spinners on both pages stop first. The page is then applied only if its extra
		// value matches the selected currentType, so a late reply for the other tab is dropped but
		// still passes through updateFooterVisibility.
		if (("my_coupon").equals(responseMessage.getAction())) {
			finishRefresh();
			if ("1".equals(responseMessage.getCode())) {
				fetchedCoupons = (List<CouponBean>) responseMessage.getData();
				if (responseMessage.getExtra().equals(TYPE_ENABLE)) {
					if (currentType == TYPE_ENABLE) {
						// On page 1 the footer goes back on this list if a tab switch removed it,
						// and the shared list is emptied so the page replaces the old data rather
						// than extending it.
						if (pageNum == 1) {
							if (enableListView.getFooterViewsCount() == 0) {
								enableListView.addFooterView(footerView);
							}
							couponList.clear();
							if (enableAdapter != null) {
								enableAdapter.notifyDataSetChanged();
							}
						}
						if (fetchedCoupons != null && fetchedCoupons.size() > 0) {
							couponList.addAll(fetchedCoupons);
							// The adapter is created on the first non-empty page and wraps
							// couponList itself, so later pages only need a notify.
							if (enableAdapter == null) {
								enableAdapter = new CouponAdapter(this,
										couponList, "1");
								enableListView.setAdapter(enableAdapter);
							} else {
								enableAdapter.notifyDataSetChanged();
							}
							if (pageNum == 1) {
								enableEmptyLayout.setVisibility(View.GONE);
							}
						} else {
							// An empty page marks the end, and on page 1 it also shows the
							// empty-state layout. Example: if page 3 is empty, the items from
							// pages 1 and 2 stay and noMoreData is set.
							if (pageNum == 1) {
								enableEmptyLayout.setVisibility(View.VISIBLE);
							}
							noMoreData = true;
						}
					}
				} else if (responseMessage.getExtra().equals(TYPE_OUTDATE)) {
					if (currentType == TYPE_OUTDATE) {
						if (pageNum == 1) {
							if (outdateListView.getFooterViewsCount() == 0) {
								outdateListView.addFooterView(footerView);
							}
							couponList.clear();
							if (outdateAdapter != null) {
								outdateAdapter.notifyDataSetChanged();
							}
						}
						if (fetchedCoupons != null && fetchedCoupons.size() > 0) {
							couponList.addAll(fetchedCoupons);
							if (outdateAdapter == null) {
								outdateAdapter = new CouponAdapter(this,
										couponList, "2");
								outdateListView.setAdapter(outdateAdapter);
							} else {
								outdateAdapter.notifyDataSetChanged();
							}
							if (pageNum == 1) {
								outdateEmptyLayout.setVisibility(View.GONE);
							}
						} else {
							if (pageNum == 1) {
								outdateEmptyLayout.setVisibility(View.VISIBLE);
							}
							noMoreData = true;
						}
					}
				}
			} else {
				// A failed list request is also treated as no more data, so pageNum is stepped
				// back and the same page is asked for again on the next loadMore.
				if (!TextUtils.isEmpty(responseMessage.getMessage())) {
					showToast(responseMessage.getMessage(), false);
				}
				noMoreData = true;
			}
			updateFooterVisibility();
		} else if (("add_coupon").equals(responseMessage.getAction())) {
			// The outer code reports on the request. The inner AddCouponBean code says whether the
			// coupon was bound, and its des text is shown when it was not.
			if ("1".equals(responseMessage.getCode())) {
				AddCouponBean addCouponBean = (AddCouponBean) responseMessage.data;

				if ("1".equals(addCouponBean.getCode())) {
					couponNumberInput.setText("");
					showToast("优惠券绑定成功",
							true);
					// A new coupon belongs in the usable list, so the view switches there the same
					// way a tab click does. The usable first page is then reloaded whichever tab
					// was showing.
					if (currentType != TYPE_ENABLE) {
						currentType = TYPE_ENABLE;
						switchTab(true, false);
						viewPager.setCurrentItem(0);
						clearAdapters();
						outdateListView.removeFooterView(footerView);
					}
					showLoading();
					loadCoupons(currentType);
				} else {
					showToast(addCouponBean.getDes(), false);
				}

			} else {
				if (!TextUtils.isEmpty(responseMessage.getMessage())) {
					showToast(responseMessage.getMessage(), false);
				}
			}
		}
	}

	/**
	 * 初次请求的方法。
	 */
	private void requestFirstPage(String type) {
		// Resets paging so that a refresh, tab switch or bind always starts from page 1 with
		// end-of-data cleared.
		pageNum = 1;
		noMoreData = false;
		mainType = type;
		// LinkedHashMap keeps the parameters in insertion order. The type goes out as both flag
		// and MainType and is also passed as the last argument, and response() matches each
		// result's extra value against the two type constants.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("flag", type);
		params.put("PageNum", String.valueOf(pageNum));
		params.put("MainType", mainType);
		params.put("member_id", getUserInfo().getMember_id());
		requestHelper.getCouponsList(params, "my_coupon",type);
	}

	/**
	 * 翻页时候调用刷新数据的方法。
	 */
	private void requestNextPage(String type) {
		// Increments before building the request and leaves noMoreData as it is. If the page comes
		// back empty, updateFooterVisibility decrements it again.
		pageNum++;
		mainType = type;
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("flag", type);
		params.put("PageNum", String.valueOf(pageNum));
		params.put("MainType", mainType);
		params.put("member_id", getUserInfo().getMember_id());
		requestHelper.getCouponsList(params, "my_coupon",type);
	}


	private void bindCoupon(String number) {
		// Sends the typed number as memc_code with the member id. The outcome arrives in
		// response() under "add_coupon".
		showLoading();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("memc_code", number);
		params.put("member_id", getUserInfo().getMember_id());
		requestHelper.addCoupons(params, "add_coupon");
	}

	/**
	 * 设置刷新
	 */
	protected void setupRefresh(PullToRefreshView refreshView) {
		// The pull-up footer of this view completes at once and loads nothing. Paging comes from
		// loadMore instead.
		refreshView.enableFooter();
		refreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						view.enableFooter();
						view.onFooterRefreshComplete();
					}
				});

		refreshView.enableHeader();
		// Pull-down reloads page 1 of whichever tab is selected, and finishRefresh in response()
		// ends the spinner.
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				showLoading();
				loadCoupons(currentType);
			}
		});
	}

	@Override
	public void initFooterView() {
		// Replaces the inherited footer with a newly inflated view and attaches it to the usable
		// list, because the usable tab is the default.
		footerView = View.inflate(context, R.layout.listview_footer_view,
				null);
		footerView.setPadding(0, AppUtils.dpToPx(context, 10.0F), 0,
				AppUtils.dpToPx(context, 10.0F));
		enableListView.addFooterView(footerView);
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		// The soft keyboard is hidden on every click, including the bind button, before the click
		// is handled.
		hideKeyboard();
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.ll_coupon_enable:
			// Acts only when the tab really changes, so tapping the selected tab does not reload
			// it.
			if (currentType != TYPE_ENABLE) {
				currentType = TYPE_ENABLE;
				switchTab(true, false);
				viewPager.setCurrentItem(0);
				clearAdapters();
				showLoading();
				loadCoupons(currentType);
				// The footer is taken off the other tab's list right after the request goes out.
				// The first-page response adds it to this list when the list has none.
				outdateListView.removeFooterView(footerView);
			}
			break;
		case R.id.ll_coupon_outdate:
			if (currentType != TYPE_OUTDATE) {
				currentType = TYPE_OUTDATE;
				switchTab(false, true);
				viewPager.setCurrentItem(1);
				clearAdapters();
				showLoading();
				loadCoupons(currentType);
				// The same applies the other way round.
				enableListView.removeFooterView(footerView);
			}
			break;
		case R.id.btn_coupon_binding:
			String number = couponNumberInput.getText().toString();
			// Empty input only shows a prompt, and no request is sent.
			if (!TextUtils.isEmpty(number)) {
				bindCoupon(number);
			} else {
				showToast("请输入优惠券号",
						false);
			}
			break;
		default:
			break;
		}
	}

	private void finishRefresh() {
		// Stops header refresh on both pages, because either one might have started it and the
		// response does not say which.
		if (enableRefreshView != null) {
			enableRefreshView.onHeaderRefreshComplete();
		}
		if (outdateRefreshView != null) {
			outdateRefreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * 更新底部部分的显示
	 */
	private void updateFooterVisibility() {
		// Example: if page 3 comes back empty, pageNum drops to 2, so the next loadMore requests
		// page 3 again. The footer is shown and noMoreData is reset. The footer is then hidden
		// entirely when the current page's list sits at its top, for instance after an empty or
		// failed first page.
		if (noMoreData) { // 无更多
			pageNum--; // 确保重试读取同一个页面
			if (footerView != null) {
			 footerView.setVisibility(View.VISIBLE);
			 noMoreData = false;
			}

			int currentItem = viewPager.getCurrentItem();

			if (enableListView.getFirstVisiblePosition() == 0
					&& currentItem == 0) {
				footerView.setVisibility(View.GONE);
			}

			if (currentItem == 1 && outdateListView.getFirstVisiblePosition() == 0) {
				footerView.setVisibility(View.GONE);
			}
		} else {
			// While more pages may follow, the footer stays INVISIBLE, keeping its space without
			// showing.
			if ( footerView != null) {
			 footerView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Empties the shared list and notifies whichever adapters exist, so both pages redraw empty
	 * before the next page 1 arrives.
	 */
	private void clearAdapters() {
		if (couponList != null && couponList.size() > 0) {
			couponList.clear();
		}
		if (enableAdapter != null) {
			enableAdapter.notifyDataSetChanged();
		}
		if (outdateAdapter != null) {
			outdateAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void loadMore() {
		// Runs the base behaviour first, then asks for the page after pageNum for the selected
		// tab.
		super.loadMore();
		requestNextPage(currentType);
	}

	/**
	 * 切换tab
	 */
	private void switchTab(boolean isEnable, boolean isOutdate) {
		// Each tab is styled by its own flag. Every caller passes exactly one true.
		setTabStyle(isEnable, enableTabLayout, enableTabText, enableTabLine);
		setTabStyle(isOutdate, outdateTabLayout, outdateTabText, outdateTabLine);
	}

	private void setTabStyle(boolean isCurrent, RelativeLayout tabLayout,
			TextView tabText, View line) {
		// Both states keep a white background. The selected tab takes c_ed145b for its text and
		// underline and shows the underline, while the other takes c_2f2f2f text and removes its
		// underline with GONE.
		if (isCurrent) {
			tabLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
			tabText.setTextColor(getResources().getColor(R.color.c_ed145b));
			line.setBackgroundColor(getResources().getColor(R.color.c_ed145b));
			line.setVisibility(View.VISIBLE);
		} else {
			tabLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
			tabText.setTextColor(getResources().getColor(R.color.c_2f2f2f));
			line.setBackgroundColor(getResources().getColor(R.color.c_e3e3e3));
			line.setVisibility(View.GONE);
		}
	}
}
