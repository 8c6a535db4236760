/*
 * Lists the goods of one main type, passed as the MainType extra, with a sliding menu of brands on
 * the right that filters the list. Requests go out through MainGoodsApi under action tags, and
 * response routes the replies by action. Goods pages for the whole type and for one brand share
 * one path, which clears the list on page 1 and appends after that; the brand reply fills the
 * menu. selectedBrand and pageNum together decide what loadMore fetches next. Choosing a brand or
 * all brands resets both, cancels pending goods requests and starts again from page 1.
 */
package com.zalderel.hcz.activity;

import app.api.MainGoodsApi;

import app.common.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.SalesBrandMenuAdapter;
import com.zalderel.hcz.adapter.SalesTopicGoodsAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.MainService;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.base.VolleyHelper;
import com.zalderel.hcz.bean.SalesGoodsBrandBean;
import com.zalderel.hcz.bean.SalesTopicGoodsBean;
import com.zalderel.hcz.widget.ListLoadHelper;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** 特卖活动_商品列表页面 */
public class SaleTopicAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener 
{
	/**
	 * Attached to the whole window and opened from the right; built in initSlidingMenu before any
	 * request is sent.
	 */
	public SlidingMenu slidingMenu;
	
	private ImageButton backButton, filterButton;
	private TextView cartCountView;
	private TextView titleView;
	
	private BaseAdapter goodsAdapter;
	private SalesBrandMenuAdapter brandAdapter;
	
	/**
	 * Null means all goods of the type; otherwise the first page and loadMore fetch only this
	 * brand.
	 */
	private SalesGoodsBrandBean selectedBrand;
	private List<SalesTopicGoodsBean> goodsList = new ArrayList<SalesTopicGoodsBean>();
	/**
	 * 1-based page shared by both goods endpoints; reset to 1 whenever the filter changes, which
	 * also makes response clear the list.
	 */
	private int pageNum = 1;
	/**
	 * Backing list of brandAdapter; it is refilled in place so the adapter's reference stays
	 * valid.
	 */
	private List<SalesGoodsBrandBean> brandList = new ArrayList<SalesGoodsBrandBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_sale_topic_activity);
		setupActivity(true);
		showLoading();

		this.backButton = (ImageButton) findViewById(R.id.ib_back);
		this.backButton.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.tv_head_title);
		// The title comes straight from the "title" intent extra.
		titleView.setText(this.getIntent().getStringExtra("title"));
		
		filterButton = (ImageButton) findViewById(R.id.tv_right_button);
		filterButton.setVisibility(View.VISIBLE);
		filterButton.setImageResource(R.drawable.sale_query_bg);
		filterButton.setOnClickListener(this);
		
		cartCountView = (TextView) findViewById(R.id.tvCarNum);
		RelativeLayout openShoppingCarButton = (RelativeLayout) findViewById(R.id.open_shopping_cart_layout);
		openShoppingCarButton.setOnClickListener(this);
		
		// 特卖商品列表数据源
		listView = (ListView) findViewById(R.id.gv_sales_grid);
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
		footerView.setVisibility(View.GONE);
		
		// Builds the menu and brandAdapter before any reply can arrive, since the brand reply
		// notifies that adapter; it also sends the brand request.
		initSlidingMenu();
		
		//加载数据
		loadTopicGoods();
		
		initTitleBar();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// 更新购物车合计
		MainService.setCartCount(this, cartCountView, true);
	}
	
	@Override
	protected void loadMore() 
	{
		// Picks the endpoint by filter: brand pages when a brand is chosen, type pages otherwise.
		// pageNum is bumped first, for example from 1 to 2.
		if(selectedBrand != null)
		{
			if (noMoreData != true)
			{
				pageNum = pageNum + 1;
				loadGoodsByBrand(selectedBrand);// 加載選中品牌的商品數據
			}
		}
		else
		{
			if (noMoreData != true)
			{
				pageNum = pageNum + 1;
				loadTopicGoods();// 加載更多
			}
		}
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
				refreshView.onHeaderRefreshComplete();
			}
		});
		
		// Ends both refresh states right after wiring, so neither indicator is left showing.
		refreshView.onFooterRefreshComplete();
		refreshView.onHeaderRefreshComplete();
	}
	
	@Override
	public void response(ResponseMessage message) 
	{
		if("getmpList".equals(message.getAction()) || "getGoodsByBrand".equals(message.getAction()))
		{
			if("1".equals(message.getCode()))
			{
				// Page 1 means a first load or a new filter, so the old goods are dropped before
				// this reply is added; later pages only append.
				if(pageNum == 1)
				{
					goodsList.clear();
					goodsAdapter.notifyDataSetChanged();
				}
				
				List<SalesTopicGoodsBean> data  = (List<SalesTopicGoodsBean>) message.getData();
				if(data != null && data.size() != 0)
				{
					goodsList.addAll(data);
					goodsAdapter.notifyDataSetChanged();
					
					noMoreData = false;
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
			
			// Same retry rule as paging elsewhere: on an empty or failed page while goods are
			// listed, pageNum steps back one so the next loadMore asks for that page again. For
			// example, an empty page 4 returns pageNum to 3.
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
					footerView.setVisibility(View.INVISIBLE);
				}
			}
			
			// 是否需要清除遮罩
			dismissLoading();
		}
		else if("findAllBrand".equals(message.getAction()))
		{   
			if("1".equals(message.getCode()))
			{
				List<SalesGoodsBrandBean> data = (List<SalesGoodsBrandBean>) message.getData();
    	        // An empty or failed brand reply keeps the menu's current contents.
    	        if (data != null && data.size() != 0)
				{
					brandList.clear();
					brandList.addAll(data);
					brandAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public void loadTopicGoods()
	{
		// 组织数据
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The same MainType extra is sent as "MainType" here and as "flag" in the brand requests.
		params.put("MainType", this.getIntent().getStringExtra("MainType"));
		params.put("PageNum", String.valueOf(pageNum));
		requestTags.add("getmpList");
		MainGoodsApi.loadTopicGoodsList(params, "getmpList");
	}
	
 	
	public void loadGoodsByBrand(SalesGoodsBrandBean brand)
	{
		// 组织数据
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("flag", this.getIntent().getStringExtra("MainType"));    
		params.put("brand_id", brand.getBrand_id());
		params.put("PageNum", String.valueOf(pageNum));
		requestTags.add("getGoodsByBrand");
		MainGoodsApi.loadGoodsByBrand(params, "getGoodsByBrand");
	}
	
	public void loadBrands()
	{
		// 组织数据
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("flag", this.getIntent().getStringExtra("MainType"));    
		requestTags.add("findAllBrand");
		MainGoodsApi.loadAllBrands(params, "findAllBrand");
	}
	
	private void initSlidingMenu() 
	{
		slidingMenu = new SlidingMenu(this);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setMode(SlidingMenu.RIGHT); 
	
		AppUtils.getScreenWidth(this);
		
		// The menu width is set by the offset resource, which is the part of the content left
		// visible.
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0f);
		slidingMenu.setBehindScrollScale(0f);
		slidingMenu.setMenu(R.layout.main_sale_topic_menu);
		
		// 全部品牌
		TextView allBrandView = (TextView)slidingMenu.findViewById(R.id.tv_all_brand);
		allBrandView.setOnClickListener(this);
		
		// 品牌列表
		ListView brandListView = (ListView)slidingMenu.findViewById(R.id.lv_brand_list);
		brandListView.setOnItemClickListener(this);
		brandAdapter = new SalesBrandMenuAdapter(getApplicationContext(), brandList);
		
		brandListView.setAdapter(brandAdapter);
		
		//加載品牌列表
		loadBrands();
		
    }
	
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) 
		{
			case R.id.ib_back:
			{
				finish();
				break;
			}
			case R.id.tv_right_button:
			{
				slidingMenu.showMenu();
				break;
			}
			case R.id.btn_back_person:
			{
				UserSession.getInstance().openMenuOnReturn = true;
				finish();
				break;
			}
			case R.id.open_shopping_cart_layout:
			{
				startActivity(new Intent(getApplicationContext(), ShoppingCarAct.class));
				break;
			}
			case R.id.tv_all_brand:
			{
				//1.0 清除原有选中
				clearBrandSelection();
				
				//2.0设置选中
				pageNum = 1;
				// Clearing selectedBrand sends later loadMore calls back to the type endpoint, and
				// page 1 makes the reply replace the list.
				noMoreData = false;
				selectedBrand = null;
				brandAdapter.setSelectedBrand(selectedBrand);

				//3.0隐藏
				slidingMenu.toggle();
				
				//4.0加载列表数据
				loadTopicGoods();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		//1.0 清除原有选中
		clearBrandSelection();
		
		//2.0设置选中
		selectedBrand = (SalesGoodsBrandBean) parent.getAdapter().getItem(position);
		brandAdapter.setSelectedBrand(selectedBrand);
		
		//3.0 加载此品牌商品数据
		pageNum = 1;
		noMoreData = false;
		// Pending requests were cancelled above, so only this brand's pages can land in the list.
		loadGoodsByBrand(selectedBrand);
		
		//4.0 滑动菜单
		slidingMenu.toggle();
	}
	
	@Override
	protected void initTitleBar() {
		this.setListReadyCallback(new ListLoadHelper.ListReadyCallback() {
			@Override
			public void onReady() {
				SaleTopicAct.this.bindListView(listView);
			}
		});
		
	}

	/** 清除品牌菜单中原有的选中状态，并丢弃上一选择尚未返回的商品请求。 */
	private void clearBrandSelection() {
		// Cancelling by tag stops late replies from the previous filter from being appended after
		// the reset to page 1.
		brandAdapter.setSelectedBrand(null);
		VolleyHelper.cancelRequests("getmpList");
		VolleyHelper.cancelRequests("getGoodsByBrand");
	}
}
