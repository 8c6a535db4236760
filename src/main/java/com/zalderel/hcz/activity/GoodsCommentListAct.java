/*
 * Paged list of reviews for the goods_id passed in the intent, with the overall score and star
 * rating above it. loadComments sends the page number, and member_id when logged in. response()
 * replaces the list when page 1 returns rows and appends for later pages. Pulling down the header
 * restarts from page 1, and loadMore requests the next page. When nothing has been listed, the
 * rating block is swapped for a zero-reviews notice.
 */
package com.zalderel.hcz.activity;

import app.api.CommentApi;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.GoodsCommentAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.GoodsCommentBean;
import com.zalderel.hcz.bean.GoodsDetailCommentBean;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品口碑列表页面
 * 
 */
public class GoodsCommentListAct extends BaseAct implements View.OnClickListener{
	private ImageButton backButton;
	private TextView titleView;
	private LinearLayout zeroLayout; // 0个评论提示
	private LinearLayout ratingLayout; // 综合排位的星级控件
	private TextView scoreView; // 评分
	private RatingBar ratingBar; // 综合排位的星级控件
	/**
	 * Sent as "CurrentPageNum"; reset to 1 by resetAndReload and incremented by loadMore.
	 */
	private int pageNum=1;
	/**
	 * Shared with the adapter; cleared only when a page-1 reply brings rows.
	 */
	private List<GoodsDetailCommentBean> comments=new ArrayList<GoodsDetailCommentBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_comment_list_activity);
		setupActivity(true);
		showLoading();
		// Assigned before initRefresh(), which dereferences it.
		refreshView=(PullToRefreshView)findViewById(R.id.pull_refresh_view);

		scoreView = (TextView) findViewById(R.id.tv_score_num);
		ratingBar = (RatingBar) findViewById(R.id.rb_sum_score);
		backButton=(ImageButton)findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleView=(TextView)findViewById(R.id.tv_head_title);
		zeroLayout = (LinearLayout) findViewById(R.id.ll_comment_zero);
		ratingLayout = (LinearLayout) findViewById(R.id.rb_layout);
		titleView.setText("商品口碑");
		listView=(ListView)findViewById(R.id.lv_goods_list);
		initFooterView();
		listView.setOnScrollListener(scrollListener);
		
		// Stored in the inherited adapter field, which response() notifies.
		adapter=new GoodsCommentAdapter(this, comments);
		listView.setAdapter(adapter);
		initRefresh();
		resetAndReload();
	}

	/**
	 * Does not clear the list itself; clearing waits for a page-1 reply with rows, so old rows
	 * stay if that reply is empty or fails.
	 */
	public void resetAndReload(){
		pageNum=1;
		loadComments();
	}
	
	@Override
	protected void loadMore() { // 加载更多
		// Unlike the banner list, this does not check noMoreData before requesting.
		pageNum++;
		loadComments();
	}

	@Override
	protected void initRefresh() {
		refreshView.disableFooter();
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Pull-up stays disabled, so paging comes only through loadMore().
				view.disableFooter();
				view.onFooterRefreshComplete();
			}
		});
		// Only the header pull is active, and it restarts paging through resetAndReload.
		refreshView.enableHeader();
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				resetAndReload();
			}
		});
	}

	

	@Override
	public void response(ResponseMessage msg) {
		dismissLoading();
		if("getGoodsComment".equals(msg.getAction())){
			resetState();
			if("1".equals(msg.getCode())){
				GoodsCommentBean goodsComment = (GoodsCommentBean) msg.getData();
				if (goodsComment != null && goodsComment.getListComment() != null && goodsComment.getListComment().size() > 0) {
					// Page 1 clears before appending, so a refresh replaces rows instead of
					// duplicating them.
					if (pageNum == 1) {
						comments.clear();
						adapter.notifyDataSetChanged();
					}
					//设置评分 星
					zeroLayout.setVisibility(View.GONE);
					ratingLayout.setVisibility(View.VISIBLE);
					DecimalFormat df = new DecimalFormat("0.0");
					// zscore must be a numeric string for Float.valueOf; the "0.0" pattern keeps
					// one decimal, e.g. "4.67" shows as "4.7".
					scoreView.setText(df.format(Float.valueOf(goodsComment.getZscore())));
					ratingBar.setRating(Float.valueOf(goodsComment.getZscore()));
					comments.addAll(goodsComment.getListComment());
					adapter.notifyDataSetChanged();
					noMoreData = false;
				}else{
					// The zero notice appears only if nothing is listed; an empty later page keeps
					// the existing rows and rating.
					if(comments.size()==0){
						ratingLayout.setVisibility(View.GONE);
						zeroLayout.setVisibility(View.VISIBLE);
					}
					noMoreData=true;
				}
				
			}else{
				if(comments.size()==0){
					ratingLayout.setVisibility(View.GONE);
					zeroLayout.setVisibility(View.VISIBLE);
				}
				noMoreData=true;
			}
			// The footer is disabled again after every reply, keeping pull-up off.
			refreshView.disableFooter();
			refreshView.onFooterRefreshComplete();
			
			// Progress shows while more may come or the list is empty; "no more" shows only at the
			// end with rows present.
			if(!noMoreData || comments.size()<=0){
				if(noMoreView!=null){
					footerText.setText("");
					noMoreView.setVisibility(View.GONE);
					footerProgress.setVisibility(View.VISIBLE);
				}
			}else{
				if(noMoreView!=null){
					footerText.setText("");
					noMoreView.setVisibility(View.VISIBLE);
					footerProgress.setVisibility(View.GONE);
				}
			}
		}
	}

	public void loadComments(){
		Map<String, String> params=new LinkedHashMap<String, String>();
		// member_id is added only when the session is logged in and the user info has an id;
		// otherwise it is left out.
		if(UserSession.getInstance().loggedIn && getUserInfo()!=null 
				&& getUserInfo().getMember_id()!=null )
			params.put("member_id", getUserInfo().getMember_id());
		params.put("goods_id", getIntent().getStringExtra("goods_id"));
		params.put("CurrentPageNum",String.valueOf(pageNum));
		requestTags.add("getGoodsComment");
		// The reply comes back to response() under the same "getGoodsComment" action.
		CommentApi.fetchComments(params, "getGoodsComment");
	}

	
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		default:
			break;
		}
	}
}
