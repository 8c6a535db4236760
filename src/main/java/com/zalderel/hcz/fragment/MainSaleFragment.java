/*
 * Shows the hot-sale tab: an expandable list fed by paged goods requests, a banner header, and a
 * flash-sale group that is refreshed on its own. Requests go out through MainGoodsApi and
 * BannerApi with a string action tag, and each reply comes back through response(), which branches
 * on that tag and on the reply code. Paged goods are split by flag into four lists that the
 * adapter holds by reference, so they are cleared and refilled in place and the adapter is then
 * notified. pageNum is shared by refresh, loadMore and response: it is reset to 1, advanced before
 * a request, and stepped back when a page brings nothing.
 */
package com.zalderel.hcz.fragment;

import app.api.BannerApi;
import app.api.MainGoodsApi;

import app.common.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.SaleSpecialAct;
import com.zalderel.hcz.adapter.SalesExpandableAdapter;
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

/**
 * 热卖页
 */
public class MainSaleFragment extends MainBaseFragment implements
		ExpandableListView.OnGroupClickListener,
		SalesExpandableAdapter.ProductClickCallback {

	// 数据源
	private List<SalesGoodsBean> flagOneGoods = new ArrayList<SalesGoodsBean>(); // 1
	/**
	 * These lists are given to the adapter once in onViewCreated, so they must be changed in place
	 * and not reassigned, or the adapter would keep showing the old objects.
	 */
	private List<SalesGoodsBean> flagTwoGoods = new ArrayList<SalesGoodsBean>(); // 2
	private List<SalesGoodsBean> seckillGoods = new ArrayList<SalesGoodsBean>(); // 3  秒杀
	private List<SalesGoodsBean> flagFourGoods = new ArrayList<SalesGoodsBean>(); // 4
	/**
	 * Page last requested. refresh sets it to 1, loadMore raises it before sending, and response
	 * lowers it again when that page is empty or fails, so the next loadMore asks for the same
	 * page.
	 */
	private int pageNum = 1;
	private final int defaultType = 1;
	/**
	 * Holds the last setUserVisibleHint value so that onResume refreshes flash-sale times only
	 * while this tab is the one showing.
	 */
	private boolean userVisible; // 用户是否可见
	private SalesExpandableAdapter saleAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.main_sale_fragment, null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		refreshView = (PullToRefreshView) view
				.findViewById(R.id.pull_refresh_view_home_pro_goods);
		listView = (ExpandableListView) view.findViewById(R.id.elv_sale_listview);
		listView.setOnScrollListener(scrollListener);
		initHeaderBanner();

		// The adapter takes the four lists in group order. When its flash-sale countdown finishes,
		// the callback fetches fresh flash-sale items through requestSeckillUpdate.
		saleAdapter = new SalesExpandableAdapter(getActivity(), flagOneGoods,flagTwoGoods, seckillGoods, flagFourGoods);
		saleAdapter.setSeckillListener(new SalesExpandableAdapter.SeckillFinishedCallback() {
			@Override
			public void onSeckillFinished() {
				requestSeckillUpdate();
			}
		});
		// Group clicks are consumed by onGroupClick, so groups 0 and 1, expanded below, stay open.
		saleAdapter.setProductClickListener(this);
		((ExpandableListView) listView).setOnGroupClickListener(this);
		((ExpandableListView) listView).setAdapter(saleAdapter);
		((ExpandableListView) listView).expandGroup(0);
		((ExpandableListView) listView).expandGroup(1);

		initFooterView();
		// The footer starts invisible rather than gone, so it keeps its padded space until
		// response decides whether to show it.
		if (footerView != null) {
			footerView.setVisibility(View.INVISIBLE);
		}
		if (footerView != null) {
			footerView.setPadding(0, AppUtils.dpToPx(getActivity(), 12.5f), 0,
					AppUtils.dpToPx(getActivity(), 20));

		}

		// 下拉刷新
		initRefresh();
		showLoading();
		// When the host activity already fetched the first goods page, that reply arrives as the
		// "getmain" extra and is fed straight into response, so only banners are requested here.
		// The extra is then removed so that a later view recreation runs a normal refresh instead
		// of replaying it.
		if (getActivity().getIntent() != null) {
			ResponseMessage msg = (ResponseMessage) getActivity().getIntent()
					.getSerializableExtra("getmain");
			if (msg != null) {
				requestBanners();
				response(msg);

				// 移除intent
				getActivity().getIntent().removeExtra("getmain");
			} else {
				refresh();
			}
		} else {
			refresh();
		}
	}

	/**
	 * Requests page 1 under the "get_seckill_update" action. The reply only replaces the
	 * flash-sale group with its flag "3" items.
	 */
	private void requestSeckillUpdate() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("PageNum", String.valueOf(1));

		requestTags.add("get_seckill_time");
		MainGoodsApi api = new MainGoodsApi(this);
		api.loadMainGoods(params, "get_seckill_update");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The adapter's flash-sale countdown is tied to the view's lifetime and is stopped with
		// it.
		saleAdapter.stopSeckillCountdown();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Together with setUserVisibleHint, this refreshes flash-sale times both when the screen
		// resumes and when the user switches to this tab.
		if(userVisible) {
			requestSeckillTime();
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		if(isVisibleToUser) {
			requestSeckillTime();
		}
	}
	// 秒杀
	private void requestSeckillTime() {
		// Always page 1, because flash-sale items are only taken from the first page.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("PageNum", String.valueOf(1));

		requestTags.add("get_seckill_time");
		MainGoodsApi api = new MainGoodsApi(this);
		api.loadMainGoods(params, "get_seckill_time");
	}

	public void requestMainGoods() {

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("PageNum", String.valueOf(pageNum));

		requestTags.add("getmain");
		MainGoodsApi api = new MainGoodsApi(this);
		api.loadMainGoods(params, "getmain");
	}

	public void requestBanners() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("flag", "1");

		requestTags.add("bannerfindAll");
		BannerApi api = new BannerApi(this);
		api.fetchBanners(params, "bannerfindAll");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	@Override
	public void response(ResponseMessage msg) {
		dismissLoading();
		if ("getmain".equals(msg.getAction())) {
			stopRefreshing();
			if ("1".equals(msg.getCode())) { // 请求成功

				dataLoaded = true;
				@SuppressWarnings("unchecked")
				List<SalesGoodsBean> list = (List<SalesGoodsBean>) msg.getData();
				// On the first page all four groups are emptied and the adapter's counting-down
				// flag is set to true. The flag is set back to false after the loop only when the
				// page had items.
				if(pageNum == 1) {
					flagOneGoods.clear();
					flagTwoGoods.clear();
					seckillGoods.clear();
					flagFourGoods.clear();

					noMoreData = false;
					saleAdapter.setCountingDown(true);
				}
				// Flags 1 and 2 build up across pages, while flags 3 and 4 are kept only from page
				// 1. Null beans and other flags are dropped. Example: page 2 holding beans flagged
				// 1, 3 and 4 adds only the flag 1 bean.
				if (list != null && list.size() > 0) {
					for (SalesGoodsBean bean : list) {
						if (bean != null) {
							if ("1".equals(bean.getFlag())) {
								flagOneGoods.add(bean);
							}  else if("2".equals(bean.getFlag())) {
								flagTwoGoods.add(bean);
							} else if ("3".equals(bean.getFlag())) {      // 秒杀
								// 第一页显示在列表中
								if (pageNum == 1) {
									seckillGoods.add(bean);
								}
							} else if ("4".equals(bean.getFlag())) {
								// 第一页显示在列表中
								if (pageNum == 1) {
									flagFourGoods.add(bean);
								}
							}
						}
					}
					if(pageNum == 1) {
						saleAdapter.setCountingDown(false);
					}
					saleAdapter.notifyDataSetChanged();
				} else {
					noMoreData = true;
				}
			} else { // 请求失败
				noMoreData = true;
			}

			// 无更多
			if (noMoreData) {
				// Example: loadMore raised pageNum from 2 to 3 and page 3 came back empty, so
				// pageNum returns to 2 and the next loadMore asks for page 3 again.
				pageNum--; // 无更多数据，页码还原
				if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);

					// The flag is cleared as soon as the footer is shown, so it only governs this
					// one reply.
					noMoreData = false;
				}
				// When the list sits at its top, for example after an empty first page, the footer
				// is hidden entirely.
				if (this.listView.getFirstVisiblePosition() == 0) {
					footerView.setVisibility(View.GONE);
				}

			} else {
				if (footerView != null) {
					footerView.setVisibility(View.INVISIBLE);
				}
			}
		} else if ("getperlist".equals(msg.getAction())) {

			// Reply to requestSpecialDetail. Success with data opens the special-sale screen,
			// success without data or code "2" shows a toast, and any other code is ignored.
			if ("1".equals(msg.getCode())) {
				SalesSpecialGoodsBean bean = (SalesSpecialGoodsBean) msg.getData();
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

		} else if ("bannerfindAll".equals(msg.getAction())) {
			// A failed reply or an empty banner list falls back to the default banner.
			if ("1".equals(msg.getCode())) { // 请求成功
				List list = (List) msg.getData();


				if (list != null && list.size() > 0) {
					showBanner();
					setBanners(list);
				} else {
					showDefaultBanner();
				}
			} else {
				// 请求失败显示默认banner
				showDefaultBanner();
			}
		} else if("get_seckill_time".equals(msg.getAction())) { // 获取秒杀时间
			// Only flag "3" items replace the flash-sale group. A failed or empty reply leaves the
			// current group untouched.
			if("1".equals(msg.getCode())) {
				List<SalesGoodsBean> goods = (List<SalesGoodsBean>) msg.data;
				List<SalesGoodsBean> seckill = new ArrayList<SalesGoodsBean>();
				if(goods != null && goods.size() > 0){
					for(SalesGoodsBean bean:goods) {
						if(bean != null) {
							if("3".equals(bean.getFlag())) {   // 秒杀
								seckill.add(bean);
							}
						}
					}

					if (seckill != null)
						seckillGoods.clear();
					seckillGoods.addAll(seckill);
					saleAdapter.setCountingDown(false);
					saleAdapter.notifyDataSetChanged();
				}
			}
		} else if("get_seckill_update".equals(msg.getAction())) {
			// 刷新秒杀商品
			if("1".equals(msg.getCode())){
				// Handled the same way as the flash-sale time reply above, for replies to
				// requestSeckillUpdate.
				List<SalesGoodsBean> goods = (List<SalesGoodsBean>) msg.data;
				List<SalesGoodsBean> seckill = new ArrayList<SalesGoodsBean>();
				if(goods != null && goods.size() > 0){
					for(SalesGoodsBean bean:goods) {
						if(bean != null) {
							if("3".equals(bean.getFlag())) {   // 秒杀
								seckill.add(bean);
							}
						}
					}

					if (seckill != null)
						seckillGoods.clear();
					seckillGoods.addAll(seckill);
					saleAdapter.setCountingDown(false);
					saleAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void refresh() {
		// Going back to page 1 makes the goods reply clear all groups, and banners are reloaded on
		// every refresh.
		pageNum = 1;
		noMoreData = false; // 设置有更多
		requestBanners();
		requestMainGoods();
	}

	@Override
	protected void loadMore() {
		// The page number moves forward before the reply arrives, and response moves it back if
		// that page is empty or fails.
		pageNum++;
		requestMainGoods();
	}

	private void stopRefreshing() {
		if (refreshView != null)
			refreshView.onHeaderRefreshComplete();

	}

	@Override
	protected void initRefresh() {
		// Pulling the footer is disabled, and its listener just ends any footer refresh at once.
		// Only a header pull reloads the data, through refresh.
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
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true marks each group click as handled, so the list never collapses or expands
		// a group on tap.
		return true;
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
	public void onProductClick(SalesGoodsBean bean) {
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
