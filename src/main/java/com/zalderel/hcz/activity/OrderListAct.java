/*
 * Shows the member's orders one page at a time. loadOrders requests page pageNum, and response()
 * appends each non-empty page, first clearing the list when it is page 1. loadMore moves to the
 * next page unless noMoreData is set. Other screens set the static refreshOnResume so the next
 * onResume restarts from page 1.
 */
package com.zalderel.hcz.activity;

import app.api.OrderApi;

import app.common.AppUtils;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.OrderListAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.OrdersBean;
import com.zalderel.hcz.widget.ListLoadHelper;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单列表页 
 */
public class OrderListAct extends BaseAct implements OnClickListener {
    private TextView titleView;
    private ImageButton backButton;
    private LinearLayout emptyLayout;
    private int pageNum = 1;
    private List<OrdersBean> orders = new ArrayList<OrdersBean>();
    /**
     * Static so other activities, such as OrderDetailsAct after a cancel, can ask for a reload;
     * onResume clears it after one use.
     */
    public static boolean refreshOnResume = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list_activity);
        setupActivity(true);
        refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view_order);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_head_title);
        titleView.setText("我的订单");
        emptyLayout = (LinearLayout) findViewById(R.id.ll_order_zero);
        listView = (ListView) findViewById(R.id.lv_order_list);
        initRefresh();
        initFooterView();
        if(footerView!=null){
        	footerView.setPadding(0, AppUtils.dpToPx(this, 10), 0, AppUtils.dpToPx(this, 20));
        }
        footerView.setVisibility(View.GONE);
		listView.setOnScrollListener(scrollListener);
		
		adapter = new OrderListAdapter(this,orders);
		listView.setAdapter(adapter);
		initTitleBar();
		loadOrders();
    }
    
    // 需要时重新加载订单列表数据
    @Override
    protected void onResume() {
    	super.onResume();
    	if (refreshOnResume) {
    		showLoading();
    		refreshList();
    		refreshOnResume = false;
		}
    }
    
    /**
     * Resets paging and empties the adapter before requesting page 1 again.
     */
    private void refreshList() {
		pageNum = 1;
    	noMoreData = false;
		orders.clear();
		adapter.notifyDataSetChanged();
		listView.setSelection(-1);
		loadOrders();
	}
    
	@Override protected void loadMore() {
		if (!noMoreData) {
			pageNum++;
			loadOrders();
		}
	}
    
	/**
	 * Both pull gestures only end their animation at once; neither reloads data.
	 */
	@Override protected void initRefresh() {
		refreshView.enableFooter();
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
				refreshView.onHeaderRefreshComplete();
			}
		});
	}
    
    public void loadOrders(){
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("member_id", getUserInfo().getMember_id());
        // The same page number goes under two keys, "pageNum" and "CurrentPageNum".
        param.put("pageNum", "" + pageNum);
        param.put("CurrentPageNum", String.valueOf(pageNum));
        requestTags.add("getOrderList");
        OrderApi.getOrderList(param, "getOrderList");
    }
    
    @Override
    public void response(ResponseMessage response) {
        dismissLoading();
        if ("getOrderList".equals(response.getAction())) {
        	dismissLoading();
        	if ("1".equals(response.getCode())) {
				List<OrdersBean> orderList = (List<OrdersBean>) response.getData();
				if (orderList != null && orderList.size() > 0) {
			        // Page 1 replaces the current rows; later pages are appended.
			        if(pageNum == 1){
			        	orders.clear();
			        	adapter.notifyDataSetChanged();
			        	emptyLayout.setVisibility(View.GONE);
			        }
			        orders.addAll(orderList);
			        adapter.notifyDataSetChanged();
			        noMoreData = false;
				} else {
			        if(pageNum == 1){
			        	emptyLayout.setVisibility(View.VISIBLE);
			        }
			        noMoreData = true;
				}
			} else {
				// Any code other than "1" is treated like an empty page and stops paging.
				if (pageNum == 1) {
					emptyLayout.setVisibility(View.VISIBLE);
				}
				noMoreData = true;
			}
        	// After an empty or failed page with rows already shown, pageNum steps back and
        	// noMoreData is reset, so the next loadMore asks for the same page again. For example,
        	// after pages 1 and 2, an empty page 3 sets pageNum back to 2 and a later loadMore
        	// requests 3 once more.
        	if(noMoreData&&orders.size()>0){
        		pageNum--;
        		if(footerView!=null){
        			footerView.setVisibility(View.VISIBLE);
        			noMoreData = false;
        		}
        		// The footer stays hidden while the list is scrolled to its top.
        		if(listView.getFirstVisiblePosition()==0){
        			footerView.setVisibility(View.GONE);
        		}
        	}else{
        		if(footerView!=null){
        			footerView.setVisibility(View.INVISIBLE);
        		}
        	}
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        switch (view.getId()) {
        case R.id.ib_back:
            finish();
            break;
        }
    }

	@Override
	protected void initTitleBar() {
		setListReadyCallback(new ListLoadHelper.ListReadyCallback() {
			@Override
			public void onReady() {
				OrderListAct.this.bindListView(OrderListAct.this.listView);
			}
		});
	}
    
}
