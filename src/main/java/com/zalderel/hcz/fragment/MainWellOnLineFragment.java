/*
 * Shows the coming-soon goods tab as a paged list with pull-down refresh, plus an update request
 * sent whenever the tab becomes visible or resumes. Paged requests go out under "getSoonOnLine"
 * and update requests under "wellonline_unpdate". Both replies land in response(), which keeps
 * only flag "2" goods in goodsList, the list the adapter holds by reference. pageNum is shared:
 * refresh sets it to 1, loadMore raises it before sending, a failed or empty page steps it back,
 * and a successful update resets it to 1.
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
import com.zalderel.hcz.adapter.WellOnlineAdapter;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.SalesGoodsBean;
import com.zalderel.hcz.bean.SalesSpecialGoodsBean;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.zalderel.hcz.widget.ToastDialog;
import com.zalderel.hcz.widget.NetworkChecker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainWellOnLineFragment extends MainBaseFragment implements WellOnlineAdapter.ItemClickCallback{

	// 数据源 即将上架
	private List<SalesGoodsBean> goodsList = new ArrayList<SalesGoodsBean>();
	private WellOnlineAdapter wellOnLineAdapter;
	/**
	 * Holds the last setUserVisibleHint value so that onResume sends the update request only while
	 * this tab is showing.
	 */
	private boolean userVisible;
	/**
	 * Page last requested. It is lowered again after an empty or failed page, so the next loadMore
	 * repeats that page.
	 */
	private int pageNum = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.main_well_online_fragment, null, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshView = (PullToRefreshView) view
				.findViewById(R.id.pull_refresh_view_well_online);
		listView = (ListView) view.findViewById(R.id.elv_well_online_listview);
		listView.setOnScrollListener(scrollListener);
		// The adapter keeps goodsList itself, so the list is refilled in place and the adapter
		// notified afterwards.
		wellOnLineAdapter = new WellOnlineAdapter(getActivity(), goodsList);
		wellOnLineAdapter.setItemClickListener(this);

		initFooterView();
		listView.setAdapter(wellOnLineAdapter);
		if (footerView != null) {
			footerView.setVisibility(View.INVISIBLE);
		}
		if (footerView != null) {
			footerView.setPadding(0,AppUtils.dpToPx(getActivity(), 20), 0,
					AppUtils.dpToPx(getActivity(),20));
		}
		// 下拉刷新
		initRefresh();
		// The first page is requested at once, without waiting for the tab to become visible.
		showLoading();
		// 请求
		refresh();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		if(isVisibleToUser) {
			requestWellOnlineUpdate();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if(userVisible) {
			requestWellOnlineUpdate();
		}
	}

	//即将上新更新
	public void requestWellOnlineUpdate() {
		// Sends page 1 plus up to the first 10 listed items as a JSON array of sc_id and up_time
		// pairs in scList. Example: with 14 items listed, items 0 to 9 are sent; with none, the
		// array is empty.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("PageNum", String.valueOf(1));

		JSONArray jsonArray = new JSONArray();
		if(goodsList!=null){
			int size = goodsList.size()>10?10:goodsList.size();
			for(int i=0;i<size;i++){
				SalesGoodsBean goodsBean = goodsList.get(i);
				JSONObject scEntry = new JSONObject();
				try {
					scEntry.put("sc_id", goodsBean.getSc_id());
					scEntry.put("up_time",goodsBean.getUp_time());
					jsonArray.put(scEntry);
				} catch (JSONException e) {
					try {
						throw new TimeoutException("json生成异常");
					} catch (TimeoutException e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		params.put("scList",jsonArray.toString());
		requestTags.add("getSoonOnLine");
		MainGoodsApi api = new MainGoodsApi(this);
		api.loadSoonOnLine(params, "wellonline_unpdate");
	}

	public void requestSoonOnLine() {

		Map<String, String> params = new LinkedHashMap<String, String>();
		// Uses the current page, which loadMore has already advanced.
		params.put("PageNum", String.valueOf(pageNum));

		requestTags.add("getSoonOnLine");
		MainGoodsApi api = new MainGoodsApi(this);
		api.loadSoonOnLine(params, "getSoonOnLine");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
	public void response(ResponseMessage msg) {
		dismissLoading();
		if ("getSoonOnLine".equals(msg.getAction())) {
			stopRefreshing();
			if ("1".equals(msg.getCode())) { // 请求成功
				dataLoaded = true;

				// A first-page reply replaces the list and later pages append to it. Only flag "2"
				// beans are kept, so a non-empty page holding none of them adds nothing but still
				// counts as having data.
				ArrayList<SalesGoodsBean> list = (ArrayList<SalesGoodsBean>) msg
						.getData();
				// 根据页码更新
				if (pageNum == 1) {
					goodsList.clear();
					noMoreData = false;
				}

				if (list != null && list.size() > 0) {
					for (SalesGoodsBean bean : list) {
						if (bean != null) {
							if ("2".equals(bean.getFlag())) { // 即将上新
								goodsList.add(bean);
							}
						}
					}
					wellOnLineAdapter.notifyDataSetChanged();
				} else {
					noMoreData = true;
				}

			} else { // 请求失败
				noMoreData = true;
			}
			// 无更多
			if (noMoreData) {
				// Example: page 3 comes back empty, so pageNum drops back to 2 and the next
				// loadMore requests page 3 again.
				pageNum--; // 无更多数据，页码还原
				if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);

					// The flag is cleared as soon as the footer is shown, so it only governs this
					// one reply.
					noMoreData = false;
				}
				// When the list sits at its top, the footer is hidden entirely instead of shown.
				if (listView.getFirstVisiblePosition() == 0) {
					footerView.setVisibility(View.GONE);
				}

			} else {
				if (footerView != null) {
					footerView.setVisibility(View.INVISIBLE);
				}
			}
		} else if ("getperlist".equals(msg.getAction())) {

			// Success with data opens the special-sale screen, success without data or code "2"
			// shows a toast, and other codes are ignored.
			if ("1".equals(msg.getCode())) {
				SalesSpecialGoodsBean bean = (SalesSpecialGoodsBean) msg
						.getData();
				if (bean != null) {
					Intent intent = new Intent(getActivity(),
							SaleSpecialAct.class);
					intent.putExtra("goods", bean);
					startActivity(intent);
				} else {
					new ToastDialog("特卖信息无法显示,请重新刷新页面", Gravity.NO_GRAVITY,
							AppUtils.dpToPx(getActivity(), 75), false);

				}
			} else if ("2".equals(msg.getCode())) { // 数据异常
				new ToastDialog(msg.getMessage(), Gravity.NO_GRAVITY,
						AppUtils.dpToPx(getActivity(), 75), false);
			}

		}

		// This is checked separately from the chain above. It replaces the whole list whatever
		// pageNum is, and a successful reply sets pageNum back to the first page.
		if("wellonline_unpdate".equals(msg.getAction())){

			if ("1".equals(msg.getCode())) { // 请求成功
				dataLoaded = true;

				ArrayList<SalesGoodsBean> list = (ArrayList<SalesGoodsBean>) msg
						.getData();
				// The list is cleared and the adapter notified before refilling, so a successful
				// reply with no items leaves the tab empty; a failed reply changes nothing.
				goodsList.clear();
				pageNum = 1;
				noMoreData = false;
				wellOnLineAdapter.notifyDataSetChanged();

				if (list != null && list.size() > 0) {
					for (SalesGoodsBean bean : list) {
						if (bean != null) {
							if ("2".equals(bean.getFlag())) { // 即将上新
								goodsList.add(bean);
							}
							// The adapter is notified after every non-null bean, whether or not
							// that bean was added.
							wellOnLineAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}
	}

	@Override
	protected void refresh() {
		// Starting again from page 1 makes the reply replace the list instead of appending to it.
		pageNum = 1;
		noMoreData = false; // 设置有更多
		requestSoonOnLine();
	}

	@Override
	protected void loadMore() {
		// The page number moves forward before the reply arrives, and response moves it back if
		// that page is empty or fails.
		pageNum++;
		requestSoonOnLine();
	}

	private void stopRefreshing() {
		if (refreshView != null)
			refreshView.onHeaderRefreshComplete();

	}

	@Override
	protected void initRefresh() {
		// Pulling the footer is disabled, and its listener just ends any footer refresh at once. A
		// header pull reloads from page 1.
		refreshView.disableFooter();
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				view.onFooterRefreshComplete();
			}
		});
		refreshView.enableHeader();
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				refresh();
			}
		});
	}

	@Override
	public void setupRetry() {
		setOnRetryCallback(new NetworkChecker.OnRetryCallback() {

			@Override
			public void onRetry() {
				reloadList(listView);

			}
		});
	}

	@Override
	public void onItemClick(SalesGoodsBean bean) {
		// Opens the special-sale screen straight away with the clicked bean, without calling
		// requestSpecialDetail first.
		Intent intent = new Intent(getActivity(), SaleSpecialAct.class);
		intent.putExtra("goods", bean);
		startActivity(intent);
	}

	public void requestSpecialDetail(SalesGoodsBean bean) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Asks for the first page of one special's detail by its sc id. The reply is handled in
		// the "getperlist" branch of response.
		params.put("ScId", bean.getSc_id());
		params.put("PageNum", 1 + "");

		requestTags.add("getperlist");
		MainGoodsApi api = new MainGoodsApi(this);
		api.loadSpecialGoodsDetail(params, "getperlist");

	}
}
