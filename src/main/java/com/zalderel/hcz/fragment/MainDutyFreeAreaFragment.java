/*
 * Shows a pull-to-refresh list of duty-free sale goods, fetched page by page through MainGoodsApi,
 * and keeps only entries whose flag is "1". refresh() and loadMore() set pageNum and then call
 * loadData(), which sends PageNum under the action "getDutyFreeSpecial". response() handles that
 * reply: it clears the list when the reply is for page 1, appends matching goods, and steps
 * pageNum back when a page brings nothing. A reply tagged "getperlist", requested by
 * loadSpecialDetail(), opens SaleSpecialAct with the returned detail. Tapping a row opens the same
 * screen with the row's own bean.
 */
package com.zalderel.hcz.fragment;

import app.api.MainGoodsApi;

import app.common.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.SaleSpecialAct;
import com.zalderel.hcz.adapter.SalesGoodsAdapter;
import com.zalderel.hcz.adapter.SalesGoodsAdapter.SalesGoodsClickListener;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.SalesGoodsBean;
import com.zalderel.hcz.bean.SalesSpecialGoodsBean;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.zalderel.hcz.widget.PullToRefreshView.OnFooterRefreshListener;
import com.zalderel.hcz.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.zalderel.hcz.widget.ToastDialog;
import com.zalderel.hcz.widget.NetworkChecker.OnRetryCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives row taps through SalesGoodsClickListener. refreshView, listView, footerView, activity,
 * requestTags and the noMoreData and dataLoaded flags are not declared here and come from the
 * superclass.
 */
public class MainDutyFreeAreaFragment extends MainBaseFragment implements
		SalesGoodsClickListener {

	/**
	 * Rows handed to the adapter at construction; every change made here is followed by
	 * notifyDataSetChanged().
	 */
	private List<SalesGoodsBean> salesGoods;

	private SalesGoodsAdapter adapter;

	/**
	 * 1-based page number sent as PageNum. refresh() resets it to 1.
	 */
	private int pageNum;

	/**
	 * Starts at page 1 with an empty list, so the adapter built in onViewCreated always gets a
	 * non-null list.
	 */
	public MainDutyFreeAreaFragment() {
		salesGoods = new ArrayList<SalesGoodsBean>();
		pageNum = 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.main_duty_free_area_fragment,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshView = (PullToRefreshView) view
				.findViewById(R.id.pull_refresh_view_duty);
		listView = (ListView) view.findViewById(R.id.elv_duty_listview);
		listView.setOnScrollListener(scrollListener);

		adapter = new SalesGoodsAdapter(getActivity(), salesGoods);
		adapter.setClickListener(this);

		initFooterView();
		listView.setAdapter(adapter);
		// The footer starts INVISIBLE, keeping its space, until a reply decides whether it is
		// shown.
		if (footerView != null) {
			footerView.setVisibility(View.INVISIBLE);
		}
		if (footerView != null) {
			// 20dp of top and bottom padding, converted to pixels for the device.
			footerView
					.setPadding(0, AppUtils.dpToPx(getActivity(), 20.0f), 0, AppUtils.dpToPx(
							getActivity(), 20.0f));
		}

		initEmptyView();
		initRefresh();

		// The first page is requested as soon as the view exists; the header pull listener set in
		// initRefresh() calls this same method.
		refresh();
	}

	/**
	 * 绑定activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.activity = activity;
	}

	/**
	 * 结果返回
	 */
	@Override
	public void response(ResponseMessage msg) {
		// dismissLoading() runs for every reply, before its action is examined.
		dismissLoading();
		if ("getDutyFreeSpecial".equals(msg.getAction())) {
			// The header refresh is completed for every "getDutyFreeSpecial" reply, whether it
			// succeeded or failed.
			stopRefreshing();
			if ("1".equals(msg.getCode())) {

				dataLoaded = true;

				@SuppressWarnings("unchecked")
				List<SalesGoodsBean> goods = (List<SalesGoodsBean>) msg
						.getData();
				// A page-1 reply replaces the list: old rows are dropped and noMoreData is reset
				// before anything is appended.
				if (pageNum == 1) {
					salesGoods.clear();
					noMoreData = false;
					adapter.notifyDataSetChanged();
				}

				if (goods != null && goods.size() > 0) {
					for (SalesGoodsBean salesGoodsBean : goods) {
						if (salesGoodsBean != null) {
							// Rows with another flag are skipped, but they still make the page
							// non-empty. For example, a page of 5 rows all flagged "0" adds
							// nothing, yet pageNum is kept.
							if ("1".equals(salesGoodsBean.getFlag())) {
								salesGoods.add(salesGoodsBean);
							}
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// A null or empty page, or any code other than "1", marks the end of the data.
					noMoreData = true;
				}

			} else {
				noMoreData = true;
			}

			if (noMoreData) {
				// Step back so the next loadMore asks for the same page again. For example,
				// page 3 comes back empty, pageNum becomes 2, and the next request is for 3 again.
				pageNum--;
				// The footer is shown and the flag is cleared at once, so a later loadMore can try
				// again.
				if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);
					noMoreData = false;
				}

				// When the list sits at its top (first visible position 0), the footer is taken
				// out of the layout with GONE.
				if (listView.getFirstVisiblePosition() == 0) {
					footerView.setVisibility(View.GONE);
				}
			} else {
				if (footerView != null) {
					footerView.setVisibility(View.INVISIBLE);
				}
			}
		} else if ("getperlist".equals(msg.getAction())) {
			// Code "1" with data opens the detail, and null data shows a ToastDialog; code "2"
			// shows the server's message, and any other code does nothing.
			if ("1".equals(msg.getCode())) {
				SalesSpecialGoodsBean specialGoods = (SalesSpecialGoodsBean) msg
						.getData();
				if (specialGoods != null) {
					Intent intent = new Intent(getActivity(),
							SaleSpecialAct.class);
					intent.putExtra("goods", specialGoods);
					startActivity(intent);
				}else{
					new ToastDialog("特卖信息无法显示,请重新刷新页面", Gravity.NO_GRAVITY, AppUtils.dpToPx(getActivity(), 75.0f), false);
				}
			} else if ("2".equals(msg.getCode())) {
				new ToastDialog(msg.getMessage(), Gravity.NO_GRAVITY, AppUtils.dpToPx(getActivity(), 75.0f),
						false);
			}
		}
	}

	/**
	 * 重新加载第一页
	 */
	@Override
	protected void refresh() {
		pageNum = 1;
		noMoreData = false;
		loadData();
	}

	/**
	 * 加载下一页
	 */
	@Override
	protected void loadMore() {
		// The page number is raised before the request; response() lowers it again if the page is
		// empty or fails.
		pageNum += 1;
		loadData();
	}

	/**
	 * 停止刷新
	 */
	private void stopRefreshing() {
		if (refreshView != null) {
			refreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * 加载免税特卖
	 */
	public void loadData() {

		Map<String, String> params = new LinkedHashMap<String,String>();
		// PageNum is sent as a decimal string; LinkedHashMap keeps the parameters in insertion
		// order.
		params.put("PageNum", String.valueOf(pageNum));
		// This tag is the same string that response() compares with msg.getAction().
		requestTags.add("getDutyFreeSpecial");
		MainGoodsApi api = new MainGoodsApi(this);
		api.loadDutyFreeSpecial(params,"getDutyFreeSpecial");
	}

	/**
	 * 刷新配置
	 */
	@Override
	protected void initRefresh() {
		// The footer pull only completes itself straight away; it does not start a request.
		refreshView.enableFooter();
		refreshView
				.setOnFooterRefreshListener(new OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						view.onFooterRefreshComplete();
					}
				});

		refreshView.enableHeader();
		refreshView
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						refresh();
					}
				});
	}

	/**
	 * 运行网络监测器
	 */
	@Override
	public void setupRetry() {
		setOnRetryCallback(new OnRetryCallback() {
			@Override
			public void onRetry() {
				reloadList(listView);
			}
		});
	}

	/**
	 * Asks for one sale's detail by its sc_id, always at PageNum "1"; the reply is handled under
	 * "getperlist".
	 */
	public void loadSpecialDetail(SalesGoodsBean salesGoodsBean) {

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("ScId", salesGoodsBean.getSc_id());
		params.put("PageNum", "1");
		requestTags.add("getperlist");
		MainGoodsApi api = new MainGoodsApi(this);
		api.loadSpecialGoodsDetail(params,"getperlist");
	}

	/**
	 * 点击 商品
	 */
	@Override
	public void onGoodsClick(SalesGoodsBean goods) {
		// Passes the tapped SalesGoodsBean under "goods", the same key that the "getperlist" reply
		// uses for a SalesSpecialGoodsBean.
		Intent intent = new Intent(getActivity(), SaleSpecialAct.class);
		intent.putExtra("goods", goods);
		startActivity(intent);
	}

}
