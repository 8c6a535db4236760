/*
 * Shows a paged list of comments: the member's own, or, when an "order_id" extra is given, those
 * of one order. onCreate wires the list, footer, adapter and pull view, and each onResume reloads
 * page 1. loadMore fetches the next page under a separate action tag. response replaces the list
 * for a first page and appends later pages, setting noMoreData when a later page is empty or
 * fails. Tapping an item opens GoodsDetailsAct for the product stored on its image.
 */
package com.zalderel.hcz.activity;

import app.api.UserCommentApi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.UserCommentAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.UserCommentBean;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户我的口碑
 *
 */
public class UserCommentAct extends BaseAct implements View.OnClickListener {

	public static final String TAG = "UserCommentAct";
	private ImageButton backButton;
	private TextView titleText;
	private LinearLayout emptyLayout;
	private Activity activity;
	/**
	 * Page last requested; first loads reset it to 1 and loadMore raises it before sending, so the
	 * first load-more asks for page 2.
	 */
	private int pageNum = 1;
	/**
	 * A null or empty value selects the member's own comments; TextUtils.isEmpty covers both.
	 */
	private String orderId = "";
	/**
	 * Handed to the adapter through setComments after each change.
	 */
	private List<UserCommentBean> comments=new ArrayList<UserCommentBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_comment);
		activity = this;
		setupActivity(true);
		initViews();
		listView = (ListView) findViewById(R.id.lv_comment_list);
		listView.setOnItemClickListener(itemClickListener);
		initFooterView();
		// Footer starts hidden and blank until a load-more result calls updateFooter.
		if(footerView!=null){
			footerView.setVisibility(View.INVISIBLE);
		}
		if(footerText!=null){
			footerText.setText("");
		}
		listView.setOnScrollListener(scrollListener);
		refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_comment);
		initRefresh();
		adapter = new UserCommentAdapter(this);
		listView.setAdapter(adapter);
		initRefresh();
		// Read here in onCreate, before onResume makes the first request with it.
		orderId = getIntent().getStringExtra("order_id");

	}

	private void loadOrderComments() {
		// Resets paging and noMoreData, then requests page 1 of the order's comments.
		noMoreData=false;
		pageNum = 1;
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("member_id", getUserInfo().getMember_id());
		param.put("order_id", orderId);
		param.put("pageNum", pageNum + "");
		// The tag is added to requestTags before sending, under the same name as the action passed
		// to the API.
		requestTags.add("get_order_comment");
		UserCommentApi.getOrderFinishComments(param, "get_order_comment");
	}

	private void loadUserComments() {
		noMoreData=false;
		pageNum = 1;
		// 加载我的口碑
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", getUserInfo().getMember_id());
		params.put("pageNum", "" + pageNum);
		requestTags.add("get_user_comment");
		UserCommentApi.getCommentList(params, "get_user_comment");
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.tv_head_title);
		titleText.setText("我的口碑");
		emptyLayout = (LinearLayout) findViewById(R.id.ll_comment_zero);
	}

	private void clearComments() {
		// Empties the list and hides both the list and the empty view.
		comments.clear();
		listView.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen reloads page 1.
		resetState();
		if (!TextUtils.isEmpty(orderId)) {
			loadOrderComments();
		} else {
			loadUserComments();
		}

	}


	@SuppressWarnings("unchecked")
	@Override
	public void response(ResponseMessage msg) {
		// Loading is dismissed for any response, before the action is checked.
		dismissLoading();
		if ("get_user_comment".equals(msg.getAction())) {
			if ("1".equals(msg.getCode())) {
				List<UserCommentBean> datas = (List<UserCommentBean>) msg.getData();
				// A first page replaces the list; an empty page shows the empty layout but leaves
				// earlier comments in the list.
				if (datas.size() > 0) {
					comments.clear();
					comments.addAll(datas);
					((UserCommentAdapter)adapter).setComments(comments);
					emptyLayout.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(msg.getMessage())) {
					Toast.makeText(this, msg.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}else if("get_user_comment_load_more".equals(msg.action)){
			// Load-more pages are appended; an empty or failed page sets noMoreData, and pageNum
			// stays at the page that was asked for.
			if("1".equals(msg.code)){
				List<UserCommentBean> datas = (List<UserCommentBean>) msg.getData();
				if(datas!=null && datas.size()>0){
					comments.addAll(datas);
					((UserCommentAdapter)adapter).setComments(comments);
				}else{
					noMoreData=true;
				}
			}else{
				noMoreData=true;
			}
			updateFooter();
		}else if ("get_order_comment".equals(msg.getAction())) {
			if ("1".equals(msg.getCode())) {
				List<UserCommentBean> datas = (List<UserCommentBean>) msg.getData();
				if (datas.size() > 0) {
					comments.clear();
					comments.addAll(datas);
					((UserCommentAdapter)adapter).setComments(comments);
					emptyLayout.setVisibility(View.GONE);
				} else {
					emptyLayout.setVisibility(View.VISIBLE);
				}
			} else {
				emptyLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(msg.getMessage())) {
					Toast.makeText(this, msg.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}else if("get_order_comment_more".equals(msg.action)){
			if("1".equals(msg.code)){
				List<UserCommentBean> datas = (List<UserCommentBean>) msg.getData();
				if(datas!=null && datas.size()>0){
					comments.addAll(datas);
					((UserCommentAdapter)adapter).setComments(comments);
				}else{
					noMoreData=true;
				}
			}else{
				noMoreData=true;
			}
			updateFooter();
		}
	}

	private void updateFooter() {
		// With noMoreData the footer shows without its spinner; otherwise it is hidden with the
		// spinner on, ready for the next page.
		if(noMoreData){
			if(footerView!=null){
				footerText.setText("");
				footerView.setVisibility(View.VISIBLE);
				footerProgress.setVisibility(View.GONE);
			}
		}else{
			if(footerView!=null){
				footerText.setText("");
				footerView.setVisibility(View.INVISIBLE);
				footerProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadMore() {
		// Example: after page 1 the next call asks for page 2; order_id is added only when showing
		// one order.
		pageNum+=1;
		LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
		param.put("member_id", getUserInfo().getMember_id());
		param.put("pageNum", pageNum + "");
		if (!TextUtils.isEmpty(orderId)) {
			param.put("order_id", orderId);
			requestTags.add("get_order_comment_more");
			UserCommentApi.getOrderFinishComments(param, "get_order_comment_more");
		} else {
			requestTags.add("get_user_comment_load_more");
			UserCommentApi.getCommentList(param, "get_user_comment_load_more");
		}
	}
	
	/**
	 * The tag on the item's image holds its UserCommentBean; a missing tag sends an empty
	 * product_id, and a row without that image does nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ImageView imageView = (ImageView)view.findViewById(R.id.iv_user_comment_goods_image);
			if(imageView!=null){
				UserCommentBean comment = (UserCommentBean)imageView.getTag();
				Intent intent=new Intent(activity,GoodsDetailsAct.class);
				intent.putExtra("product_id", (comment!=null?comment.getProduct_id():""));
				activity.startActivity(intent);
			}
		}
	};
	
	@Override
	protected void initRefresh() {
		// Header is disabled, footer pulls disable both ends, and a header pull completes at once.
		refreshView.disableHeader();
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				view.disableHeader();
				view.disableFooter();
			}
		});
		refreshView.enableFooter();
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				refreshView.onHeaderRefreshComplete();
			}
		});
	}

}
