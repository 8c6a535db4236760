/*
 * Shows a pull-to-refresh list of reviews under a banner, and lets a logged-in user like a review.
 * refresh() requests page 1 under "get_growing_reputation" and the banners under "bannerfindAll";
 * loadMore() requests the next page under "get_growing_reputation_more". response() dispatches
 * each reply on its action string. Like marks live in GrowingPraiseAdapter's static
 * praisedPositions and praiseOverrides collections, keyed by PraiseTag.position. They are emptied
 * whenever page 1 replaces the list, or when the session's reloadPraises flag is set. praiseTarget
 * holds the last tapped review until the "do_praise" reply arrives, and a second tap before then
 * replaces it.
 */
package com.zalderel.hcz.fragment;

import app.api.BannerApi;
import app.api.PraiseApi;

import app.common.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.GoodsDetailsAct;
import com.zalderel.hcz.adapter.GrowingPraiseAdapter;
import com.zalderel.hcz.adapter.GrowingPraiseAdapter.PraiseTag;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.GrowingPublicPraiseBean;
import com.zalderel.hcz.bean.UserInfoBean;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.zalderel.hcz.widget.PullToRefreshView.OnFooterRefreshListener;
import com.zalderel.hcz.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.zalderel.hcz.widget.NetworkChecker.OnRetryCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 会员成长-口碑
 * 
 */
public class MainGrowingReputationFragment extends MainBaseFragment {

	/**
	 * 1-based page sent as PageNum: refresh() resets it to 1, loadMore() raises it, and a failed
	 * or empty page lowers it again.
	 */
	private int pageNum;
	/**
	 * All reviews loaded so far. Page 1 replaces them, later pages are appended, and the whole
	 * list is passed to setItems() after each change.
	 */
	private List<GrowingPublicPraiseBean> comments;
	/**
	 * The review whose like request is in flight; response() reads its position when "do_praise"
	 * succeeds.
	 */
	private PraiseTag praiseTarget;

	public MainGrowingReputationFragment() {
		pageNum = 1;
		comments = new ArrayList<GrowingPublicPraiseBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return inflater.inflate(R.layout.main_growing_reputation_fragment,
				null, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		refreshView = (PullToRefreshView) view
				.findViewById(R.id.ptrf_growing_reputation_frag);
		listView = (ListView) view.findViewById(R.id.lv_growing_reputation_frg);
		listView.setOnScrollListener(scrollListener);
		// Row taps open the goods detail through itemClickListener.
		listView.setOnItemClickListener(itemClickListener);
		// The inherited adapter field is typed more generally, so it is cast back to
		// GrowingPraiseAdapter wherever setItems() is needed.
		adapter = new GrowingPraiseAdapter(getActivity(), this);
		listView.setAdapter(adapter);

		initFooterView();
		if (footerView != null) {
			footerView.setVisibility(View.INVISIBLE);
		}
		if (footerView != null) {
			footerView.setPadding(0,
					AppUtils.dpToPx(getActivity(), 12.5f), 0,
					AppUtils.dpToPx(getActivity(), 20.0f));
		}

		initEmptyView();

		// Here the first requests go out before initRefresh() attaches the pull listeners.
		refresh();

		initRefresh();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		System.out.println(">>>>>>>>>>onResume：" + MainGrowingReputationFragment.class.getSimpleName());
		// When the session's reloadPraises flag is set, like marks held in the adapter's static
		// collections are dropped and the first page is reloaded. The flag is then cleared so this
		// happens once per setting.
		if(UserSession.getInstance().reloadPraises) {
			GrowingPraiseAdapter.praisedPositions.clear();
			GrowingPraiseAdapter.praiseOverrides.clear();
			refresh();
			UserSession.getInstance().reloadPraises = false;
		}
	}

	@Override
	public void response(ResponseMessage msg) {
		// dismissLoading() runs for every reply, before its action is examined.
		dismissLoading();

		if ("get_growing_reputation".equals(msg.action)) {
			if (msg.code.equals("1")) { // success
				dataLoaded = true;

				@SuppressWarnings("unchecked")
				List<GrowingPublicPraiseBean> items = (List<GrowingPublicPraiseBean>) msg.data;
				// Only a non-empty page replaces the list. An empty or failed page 1 leaves the
				// previous reviews on screen. The like marks are cleared together with the old
				// list, since their positions belong to it.
				if (items != null && items.size() > 0) {
					comments.clear();
					comments.addAll(items);
					((GrowingPraiseAdapter)adapter).setItems(comments);
					GrowingPraiseAdapter.praisedPositions.clear();
					GrowingPraiseAdapter.praiseOverrides.clear();
				}
			}

			// The header refresh is completed for every page-1 reply, whether it succeeded or
			// failed.
			if (refreshView != null) {
				refreshView.onHeaderRefreshComplete();
			}
		}else if ("bannerfindAll".equals(msg.getAction())) {
			if ("1".equals(msg.getCode())) {

				List banners = (List) msg
						.getData();
				if (banners != null && banners.size() > 0) {
					showBanner();
					setBanners(banners);
				} else {
					showDefaultBanner();
				}

			} else {
				showDefaultBanner();
			}

		} else if ("get_growing_reputation_more".equals(msg.action)) {
			if (msg.code.equals("1")) { // success
				
				@SuppressWarnings("unchecked")
				List<GrowingPublicPraiseBean> items = (List<GrowingPublicPraiseBean>) msg.data;
				// A non-empty page is appended and the full list is handed to the adapter again;
				// an empty page sets noMoreData.
				if (items != null && items.size() > 0) {
					comments.addAll(items);
					((GrowingPraiseAdapter)adapter).setItems(comments);
				} else {
					noMoreData = true;
				}
			} else {
				// A failed page is asked for again next time.
				pageNum--;
			}

			// An empty page steps pageNum back here. For example, page 5 comes back empty, pageNum
			// becomes 4, and the next loadMore asks for page 5 again.
			if (noMoreData) {
				pageNum--;
				// The footer is shown and the flag is cleared at once, so a later loadMore can try
				// again.
				if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);
					noMoreData = false;
				}

				// When the list sits at its top, the footer is removed from the layout with GONE.
				if (listView.getFirstVisiblePosition() == 0) {
					footerView.setVisibility(View.GONE);
				}
			} else {
				if (footerView != null) {
					footerView.setVisibility(View.INVISIBLE);
				}
			}
		} else if ("do_praise".equals(msg.action)) {
			// On success, the server's message text is stored as an override for the tapped
			// position, that position is marked as liked, and the rows are redrawn. Any other code
			// shows the "already liked" toast, whatever the reason.
			if ("1".equals(msg.code)) {
				if(praiseTarget != null) {
					// If storing the override throws, the exception is ignored and the position is
					// still marked as liked below.
					try {
						GrowingPraiseAdapter.praiseOverrides.put(praiseTarget.position, msg.message);
					}catch(Exception e) {
						//ignore
					}
					GrowingPraiseAdapter.praisedPositions.add(praiseTarget.position);
					Toast.makeText(activity, "点赞成功", Toast.LENGTH_SHORT).show();
					adapter.notifyDataSetChanged();
				}
			}else {
				Toast.makeText(activity, "已经点过赞", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 重新加载第一页
	 */
	@Override
	protected void refresh() {
		// Only refresh() reloads the banners; loadMore() fetches reviews alone.
		pageNum = 1;
		noMoreData = false;
		requestComments("get_growing_reputation");
		loadBanners();
	}

	/**
	 * 加载评论
	 * @param action
	 */
	private void requestComments(String action) {
		UserInfoBean userInfo = UserSession.getInstance().getUserInfo();
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// MemberId falls back to an empty string when there is no user info, so the request is
		// still sent.
		params.put("MemberId", userInfo != null ? userInfo.getMember_id() : "");
		params.put("PageNum", "" + pageNum);

		requestTags.add(action);
		// PraiseApi is used through static methods, so its listener is set again before each
		// request.
		PraiseApi.setListener(this);
		PraiseApi.getGrowing(params, action);
	}
	
	/**
	 * 加载广告位
	 */
	protected void loadBanners() {

		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("flag", "2");

		requestTags.add("bannerfindAll");
		BannerApi api = new BannerApi(this);
		api.fetchBanners(params, "bannerfindAll");
	}

	/**
	 * 加载下一页
	 */
	@Override
	protected void loadMore() {
		pageNum += 1;
		requestComments("get_growing_reputation_more");
	}

	/**
	 * item被点击
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		// Logs a StatService event named by two string resources, then reads the product id from
		// the row's iv_content tag. Rows without that ImageView do nothing.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			//统计使用代码
			StatService.onEvent(
					getActivity().getApplicationContext(),
					getActivity().getResources().getString(R.string.hcz_3_list),
					getActivity().getResources()
							.getString(R.string.hcz_3_list_tag));

			ImageView imageView = (ImageView) view.findViewById(R.id.iv_content);
			if(imageView != null) {
				String productId = (String)imageView.getTag();
				Intent intent = new Intent(activity, GoodsDetailsAct.class);
				intent.putExtra("product_id", productId);
				activity.startActivity(intent);
			}
		}
	};
	
	/**
	 * 点赞
	 * @param praiseTag
	 */
	public void praiseComment(PraiseTag praiseTag) {
		
		// When logged out, only the login screen is opened; no request is sent and praiseTarget is
		// left as it was.
		if(!UserSession.getInstance().loggedIn) {//未登录
			AppUtils.startLoginActivity(activity);
		}else {
			// Stored before the request so that response() can find the tapped position when the
			// reply comes.
			this.praiseTarget = praiseTag;
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("user_id", UserSession.getInstance().getUserInfo().getMember_id());
			params.put("comment_id", praiseTag.commentId);
			PraiseApi.setListener(this);
			requestTags.add("do_praise");
			PraiseApi.onclickPraise(params, "do_praise");
		}
	}

	/**
	 * 刷新配置
	 */
	@Override
	protected void initRefresh() {
		refreshView.enableFooter();
		refreshView
				.setOnFooterRefreshListener(new OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The footer pull re-enables the footer and completes at once, without
						// starting a request.
						view.enableFooter();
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
}
