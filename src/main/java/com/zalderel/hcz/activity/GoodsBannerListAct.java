/*
 * Shows a list of promotional goods whose source is chosen by the intent's flag extra. Flag "4"
 * loads by sc_id through fetchBrandApp, and flag "5" loads goods ids page by page through
 * fetchProductList. Both replies arrive in response(), matched by action tag, and are appended to
 * goodsList, which the SalesTopicGoodsAdapter displays. noMoreData and the list size decide
 * whether the footer shows a progress bar or the "no more" view. loadMore advances pageNum and
 * always requests through loadBannerGoods.
 */
package com.zalderel.hcz.activity;

import app.api.BannerApi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.SalesTopicGoodsAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.MainService;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.SalesTopicGoodsBean;
import com.zalderel.hcz.fragment.BannerFragment;
import com.zalderel.hcz.widget.ListLoadHelper;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:促销主题列表页面
 * 
 */
public class GoodsBannerListAct extends BaseAct implements View.OnClickListener{
	/**
	 * Intent extra key read in onCreate; its value "4" or "5" picks the request in loadByFlag.
	 */
	public static String flagExtraKey ="flag";
	private ImageButton backButton;
	private TextView titleView;
	private ImageButton rightButton;
	private BaseAdapter goodsAdapter;
	/**
	 * Same list instance the adapter shows; replies append to it and nothing here clears it, so
	 * pages accumulate.
	 */
	private List<SalesTopicGoodsBean> goodsList=new ArrayList<SalesTopicGoodsBean>();
	private TextView cartCountView;
	/**
	 * Sent as "PageNum"; starts at 1 and is incremented by loadMore before each further banner
	 * request.
	 */
	private int pageNum=1;
	private String flagValue;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_sale_topic_list_and_banner_activity);
		setupActivity(true);
		flagValue=getIntent().getStringExtra(flagExtraKey);
		backButton=(ImageButton)findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleView=(TextView)findViewById(R.id.tv_head_title);
		titleView.setText(getIntent().getStringExtra(BannerFragment.TITLE_EXTRA));
		rightButton=(ImageButton)findViewById(R.id.tv_right_button);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);

		listView=(ListView)findViewById(R.id.gv_sales_grid);
		cartCountView=(TextView)findViewById(R.id.tvCarNum);
		((RelativeLayout)findViewById(R.id.open_shopping_cart_layout)).setOnClickListener(this);
		initFooterView();
		listView.setOnScrollListener(scrollListener);
		((ImageView)findViewById(R.id.btn_back_person)).setOnClickListener(this);
		// The adapter wraps goodsList itself, so addAll plus notifyDataSetChanged in response() is
		// enough to show new rows.
		goodsAdapter=new SalesTopicGoodsAdapter(this,goodsList);
		listView.setAdapter(goodsAdapter);
		// Matched by dismissLoading() at the top of response().
		showLoading();
		loadByFlag();
		initTitleBar();
	}

	/**
	 * Compares as strings with null checks; a missing flag or any value other than "4" or "5"
	 * sends no request.
	 */
	public void loadByFlag(){
		if(flagValue!=null && flagValue.equals("4")){
			loadAppGoods();
		}else if(flagValue!=null && flagValue.equals("5")){
			loadBannerGoods();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the cart badge on every resume, so the count is current after coming back from
		// ShoppingCarAct.
		MainService.setCartCount(this, cartCountView, true);
	}

	@Override
	protected void loadMore() { // 加载更多
		// Once a banner reply marks the end, further scrolling sends nothing; otherwise page 1
		// becomes 2 and PageNum=2 is requested.
		if(!noMoreData){//如果没有数据了 就不加载
			pageNum++;
			loadBannerGoods();
		}
	}

	@Override
	protected void initRefresh() {
		// Both pull gestures are disabled and the listeners only end the refresh state. Further
		// pages come through loadMore().
		refreshView.disableFooter();
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				refreshView.onFooterRefreshComplete();
			}
		});
		refreshView.disableHeader();
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				refreshView.onHeaderRefreshComplete();
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void response(ResponseMessage msg) {
		// Dismissed before the action check, so the loading indicator goes away for any reply.
		dismissLoading();
		if("banner_getProductListBygoods_id".equals(msg.getAction())){
			if("1".equals(msg.getCode())){
				List<SalesTopicGoodsBean> tempGoodsList=(List<SalesTopicGoodsBean>)msg.getData();
				// A null or empty page marks the end, e.g. page 3 returning 0 items sets
				// noMoreData and stops loadMore; a code other than "1" does the same.
				if(tempGoodsList!=null && tempGoodsList.size()!=0){
					goodsList.addAll(tempGoodsList);
					goodsAdapter.notifyDataSetChanged();
					noMoreData = false;
				}else{
					noMoreData=true;
				}
			}else{
				noMoreData=true;
			}
			// Progress shows while more may come or the list is still empty; the "no more" view
			// shows only when the end is reached with rows present.
			if(!noMoreData || goodsList.size()<=0){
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
		}else if("getApp_id".equals(msg.getAction())){
			// This branch leaves noMoreData untouched, so the footer below follows whatever value
			// it already held.
			if("1".equals(msg.getCode())){
				List<SalesTopicGoodsBean> tempGoodsList=(List<SalesTopicGoodsBean>)msg.getData();
				if(tempGoodsList!=null && tempGoodsList.size()!=0){
					goodsList.addAll(tempGoodsList);
					goodsAdapter.notifyDataSetChanged();
				}
			}
			if(!noMoreData || goodsList.size()<=0){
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

	public void loadBannerGoods(){
		Map<String, String> params=new LinkedHashMap<String, String>();
		// Goods ids are forwarded unchanged from the intent; the page number is sent as a decimal
		// string.
		params.put("goods_ids", getIntent().getStringExtra(BannerFragment.GOODS_IDS_EXTRA));
		params.put("PageNum", ""+pageNum);
		// The tag is recorded in requestTags and passed as the action, which response() matches
		// on.
		requestTags.add("banner_getProductListBygoods_id");
		BannerApi.setResponseListener(this);
		BannerApi.fetchProductList(params, "banner_getProductListBygoods_id");
	}
	
	public void loadAppGoods(){
		Map<String, String> params=new LinkedHashMap<String, String>();
		// Only sc_id is sent, with no page parameter.
		params.put("sc_id", getIntent().getStringExtra("sc_id"));
		requestTags.add("getApp_id");
		BannerApi.setResponseListener(this);
		BannerApi.fetchBrandApp(params, "getApp_id");
	}

	
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		// Back and the right button both just close; btn_back_person also sets openMenuOnReturn on
		// the session before closing.
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_right_button:
			finish();
			break;
		case R.id.btn_back_person:
			UserSession.getInstance().openMenuOnReturn = true;
			finish();
			break;
		case R.id.open_shopping_cart_layout:
			startActivity(new Intent(getApplicationContext(), ShoppingCarAct.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initTitleBar() {
		// Binding listView is deferred to the ready callback instead of being done here.
		setListReadyCallback(new ListLoadHelper.ListReadyCallback() {
			@Override
			public void onReady() {
				GoodsBannerListAct.this.bindListView(listView);
			}
		});
	}
}
