/*
 * Shows one flash-sale event: a header with a banner sized to the screen width and either a live
 * countdown or a plain time text, above a paged list of the event's goods. The event comes in as a
 * serialized intent extra, and its first page is requested once the views exist. Replies are
 * handled in response, which routes them by action string either to fill the header and list or to
 * append later pages. A single-thread scheduler takes one second off the remaining time held on
 * goodsBean every second and posts to countdownHandler, which redraws the text on the main thread.
 */
package com.zalderel.hcz.activity;

import app.api.MainGoodsApi;

import app.common.AppUtils;
import app.common.ImageDisplayHelper;
import app.common.TimeFormatUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.SalesTopicGoodsAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.MainService;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.SalesGoodsBean;
import com.zalderel.hcz.bean.SalesSpecialGoodsBean;
import com.zalderel.hcz.bean.SalesTopicGoodsBean;
import com.zalderel.hcz.widget.ListLoadHelper;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.zalderel.hcz.widget.ToastDialog;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** 特卖活动_商品列表页面 */
public class SaleSpecialAct extends BaseAct implements View.OnClickListener 
{
	private RelativeLayout imgTopLayout;
	private ImageView productImage; //广告大图
	/**
	 * Replaced on each startCountdown call after the previous one is shut down, so at most one
	 * ticker writes to goodsBean at a time.
	 */
	private ScheduledExecutorService countdownExecutor;
	
	private LinearLayout startTimeLayout;
	private TextView startTimeView;
	
	private LinearLayout noStartTimeLayout;
	private TextView noStartTimeView;
	
	private TextView cartCountView;
	private TextView titleView;
	
	private LinearLayout saleEndLayout;
	
	// 按钮
	private ImageButton backButton, rightButton;
	/**
	 * Banner height in pixels, derived from the screen width in initViews.
	 */
	private int imageHeight;
	private BaseAdapter goodsAdapter;
	/**
	 * Shared by reference with the adapter; pages are appended here and the adapter is notified,
	 * so the list must not be reassigned.
	 */
	private List<SalesTopicGoodsBean> goodsList = new ArrayList<SalesTopicGoodsBean>();
	/**
	 * 1-based page index for loadMoreGoods; it is bumped before a request and stepped back in
	 * response when a page comes back empty or fails.
	 */
	private int pageNum = 1;//特卖分页数
	
	/**
	 * Latest event reply; the countdown reads and rewrites its to_time every second, and each
	 * load-more reply replaces it.
	 */
	private SalesSpecialGoodsBean goodsBean;
	private SalesGoodsBean intentGoods;
	private View headerView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_sale_topic_list_and_banner_activity);
		setupActivity(true);
		showLoading();
		
		//读取传递的参数
		readIntentExtras();
		
		// readIntentExtras must run first, because initViews reads intentGoods for the title and
		// for the first request.
		initViews();
		
		initTitleBar();
	}
	
	/**
	 * Called after the first page arrives. When isys is "1", to_time is treated as seconds
	 * remaining and a countdown starts. Otherwise to_time is shown as plain text. Goods from the
	 * same reply are appended to the shared list.
	 */
	private void bindData(){
		titleView.setText(goodsBean.getName());
		
		if("1".equals(goodsBean.getIsys())){
			startTimeLayout.setVisibility(View.VISIBLE);
			noStartTimeLayout.setVisibility(View.GONE);
			startCountdown();
		}
		else{
			startTimeLayout.setVisibility(View.GONE);
			noStartTimeLayout.setVisibility(View.VISIBLE);
			noStartTimeView.setText(goodsBean.getTo_time());
		}
		
		ImageDisplayHelper.displayImage2(goodsBean.getApp_intro_image(),productImage,R.drawable.default_image_334);
		
		if(goodsBean != null && goodsBean.getListPer() != null && goodsBean.getListPer().size() != 0){
			goodsList.addAll(goodsBean.getListPer());
			goodsAdapter.notifyDataSetChanged();
		}
	}
	
	//更新秒数一直循环
    @SuppressLint("HandlerLeak")
    final Handler countdownHandler = new Handler()
    {
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		super.handleMessage(msg);
    		
    		if(msg.what == 1)
    		{
    			// Reads the value the ticker has just decremented, so a start of "90" first
    			// displays 89 seconds.
    			String countdownTime = TimeFormatUtil.formatCountdown(Integer.valueOf(goodsBean.getTo_time()));
    			startTimeView.setText(countdownTime);
    		}
    	}
    };
	
	private void readIntentExtras() {
    	intentGoods = (SalesGoodsBean) this.getIntent().getSerializableExtra("goods");
    }
	
	/**
	 * Always asks for page 1 whatever pageNum holds; the reply comes back to response with action
	 * "getperlist".
	 */
	public void loadSpecialGoods(SalesGoodsBean goods) 
	{
		// 组织数据
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("ScId", goods.getSc_id());
		params.put("PageNum", "1");
		requestTags.add("getperlist");
		MainGoodsApi api = new MainGoodsApi(this);
		api.loadSpecialGoodsDetail(params, "getperlist");
	}
	
	/**
	 * 加载自定义控件
	 */
	private void initViews(){ 
		saleEndLayout = (LinearLayout) findViewById(R.id.sale_end_ll);
		saleEndLayout.setOnClickListener(this);
		saleEndLayout.setVisibility(View.GONE);
		
		Button backButton = (Button) findViewById(R.id.but_back); 
		backButton.setOnClickListener(this);
		
		this.backButton = (ImageButton) findViewById(R.id.ib_back);
		this.backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_head_title);
		titleView.setText(intentGoods.getName());
		
		rightButton = (ImageButton) findViewById(R.id.tv_right_button);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		
		headerView = LayoutInflater.from(this).inflate(R.layout.main_sale_topic_header, null);
		
		imgTopLayout = (RelativeLayout) headerView.findViewById(R.id.img_top_layout);
		
		int screenWidth = AppUtils.getScreenWidth(this); 	//获取屏幕宽度
		// Keeps the banner at a 2.29:1 ratio: a 1080-pixel-wide screen gives 1080 / 2.29 = 471.6,
		// truncated to 471.
		imageHeight = (int) (screenWidth/2.29);			 	//比例宽高
		
		// The cast relies on img_top_layout sitting inside a LinearLayout in the header layout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgTopLayout.getLayoutParams();
		layoutParams.width = screenWidth;
		layoutParams.height = imageHeight;
		imgTopLayout.setLayoutParams(layoutParams);
		
		startTimeLayout = (LinearLayout) headerView.findViewById(R.id.start_time_layout);
		startTimeView = (TextView) headerView.findViewById(R.id.tv_start_time);
		
		noStartTimeView = (TextView) headerView.findViewById(R.id.tv_no_start_time);
		noStartTimeLayout = (LinearLayout) headerView.findViewById(R.id.no_start_time_layout);
		
		cartCountView = (TextView) findViewById(R.id.tvCarNum);
		
		RelativeLayout openShoppingCarButton = (RelativeLayout) findViewById(R.id.open_shopping_cart_layout);
		openShoppingCarButton.setOnClickListener(this);
		
		// 特卖商品列表数据源
		listView = (ListView) findViewById(R.id.gv_sales_grid);
		// Added before setAdapter, since older ListView versions reject headers added after an
		// adapter is set.
		listView.addHeaderView(headerView);
		
		productImage = (ImageView) headerView.findViewById(R.id.img_product);
		
		initFooterView(); // 设置刷新提示条
		if (footerView != null)
		{
			footerView.setPadding(0, AppUtils.dpToPx(this, 20.0F), 0, AppUtils.dpToPx(this, 20.0F));
		}
		listView.setOnScrollListener(scrollListener);
		
		ImageView backPersonButton = (ImageView) findViewById(R.id.btn_back_person);
		backPersonButton.setOnClickListener(this);
		
		goodsAdapter = new SalesTopicGoodsAdapter(this, goodsList);
		listView.setAdapter(goodsAdapter);

		// Kept hidden until response decides whether to show it.
		footerView.setVisibility(View.GONE);
		
		// Sent last because the reply writes into the header views, the adapter and the list set
		// up above.
		loadSpecialGoods(intentGoods);
	}
	
	@Override
	protected void loadMore() 
	{
		// Requests the next page unless noMoreData is set; for example, pageNum goes from 1 to 2
		// and page 2 is requested.
		if (noMoreData != true)
		{
			pageNum = pageNum + 1;
			loadMoreGoods();// 加載更多
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// 更新购物车合计
		MainService.setCartCount(this, cartCountView, true);
	}
	
	@Override
	protected void initRefresh() 
	{
		// 上拉加載更多
		refreshView.enableFooter();
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) 
			{
				refreshView.onFooterRefreshComplete();
			}
		});

		// 是否允许下拉刷新
		refreshView.enableHeader();
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) 
			{
			}
		});
	}

	/**
	 * 加载更多
	 */
	public void loadMoreGoods()
	{
		// 组织数据
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Takes sc_id from the latest reply rather than from intentGoods, so the first page must
		// already have loaded.
		params.put("ScId", goodsBean.getSc_id());
		params.put("PageNum", String.valueOf(pageNum));
		requestTags.add("getperlist");
		// Uses the static listener-and-request form, unlike the instance call in loadSpecialGoods;
		// the reply is tagged "getperlist_more".
		MainGoodsApi.setResponseListener(this);
		MainGoodsApi.loadSpecialGoods(params, "getperlist_more");
	}
	
	@Override
	public void response(ResponseMessage message) 
	{
		// 是否需要清除遮罩
		dismissLoading();
		
		if("getperlist_more".equals(message.getAction()))
		{
			if("1".equals(message.getCode()))
			{							
				// Replaces goodsBean with this page's reply, so afterwards the header countdown
				// reads this reply's to_time.
				goodsBean = (SalesSpecialGoodsBean) message.getData();
				if(goodsBean != null && goodsBean.getListPer()!= null && goodsBean.getListPer().size() != 0)
				{
					goodsList.addAll(goodsBean.getListPer());
					goodsAdapter.notifyDataSetChanged();
					
					noMoreData = false;
					if("1".equals(goodsBean.getIsys()))
    				{
						startCountdown();
					}
				}
				else
				{
					noMoreData = true;
				}
			}
			else
			{
				noMoreData = true;
			}
			
			// On an empty or failed page while goods are already shown, pageNum steps back so the
			// next loadMore asks for the same page again. For example, if page 3 is empty, pageNum
			// returns to 2 and the next scroll requests 3 again. noMoreData is also reset to
			// false, and the footer shows unless the list is scrolled to its top.
			if (noMoreData && goodsList.size() > 0) {
				pageNum -=1;
				if (footerView != null) {
					footerView.setVisibility(View.VISIBLE);
					noMoreData = false;
				}
				if(listView.getFirstVisiblePosition() == 0)
				{
					footerView.setVisibility(View.GONE);
				}
			} else {
				if (footerView != null) {
					// INVISIBLE hides the footer but keeps its padded space in the list.
					footerView.setVisibility(View.INVISIBLE);
				}
			}
		}
		else if("getperlist".equals(message.getAction()))
		{
			// Code "1" with data fills the page. Null data, code "2" (which also toasts the
			// server's message) and any other code all show the sale-ended layout instead.
			if("1".equals(message.getCode()))
			{
				goodsBean = (SalesSpecialGoodsBean) message.getData();
				if(goodsBean != null)
				{
					saleEndLayout.setVisibility(View.GONE);
    				
    				bindData();
					goodsAdapter.notifyDataSetChanged();
				}
				else
				{
					saleEndLayout.setVisibility(View.VISIBLE);
					new ToastDialog("特卖信息无法显示,请重新刷新页面", Toast.LENGTH_SHORT, AppUtils.dpToPx(SaleSpecialAct.this, 75.0F), false);
				}
			}
			else if("2".equals(message.getCode()))
			{
				new ToastDialog(message.getMessage(), Toast.LENGTH_SHORT, AppUtils.dpToPx(SaleSpecialAct.this, 75.0F), false);
				saleEndLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				saleEndLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	//倒计时开始主要用于列表加载出来开启
	public void startCountdown()
	{
		if(countdownExecutor != null)
		{
			countdownExecutor.shutdownNow();
		}
		
		countdownExecutor = Executors.newSingleThreadScheduledExecutor();
		countdownExecutor.scheduleWithFixedDelay(new Runnable()
		{
			@Override
			public void run() 
			{
				int leftSecond = Integer.valueOf(goodsBean.getTo_time());
				if(leftSecond > 0)
				{
					Message message = new Message();
					goodsBean.setTo_time(String.valueOf(leftSecond-1));
					message.what = 1;
					countdownHandler.sendMessage(message);
				}
				else
				{
					Message message = new Message();
					message.what = 0;
					countdownHandler.sendMessage(message);
				}
			}
		}, 0, 1, TimeUnit.SECONDS);
	}
	
	@Override
	public void onClick(View v) {
		// Reports the click to the NBS tracing agent before handling it.
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) 
		{
			case R.id.ib_back:
			{
				finish();
				break;
			}
			case R.id.but_back:
			{
				finish();
				break;
			}
			case R.id.tv_right_button:
			{
				finish();
				break;
			}
			case R.id.btn_back_person:
			{
				// Unlike the other back buttons, sets openMenuOnReturn on the shared UserSession
				// singleton before closing.
				UserSession.getInstance().openMenuOnReturn = true;
				finish();
				break;
			}
			case R.id.open_shopping_cart_layout:
			{
				startActivity(new Intent(getApplicationContext(), ShoppingCarAct.class));
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The ticker never stops by itself, not even at zero.
		if(countdownExecutor != null)
		{
			countdownExecutor.shutdownNow();
		}
		super.onDestroy();
	}

	@Override
	protected void initTitleBar() {
		// Binds listView once the base class reports its list helper ready.
		this.setListReadyCallback(new ListLoadHelper.ListReadyCallback() {
			@Override
			public void onReady() {
				SaleSpecialAct.this.bindListView(listView);
			}
		});
		
	}
}
