/*
 * Shows delivery tracking for one order. onCreate shows loading, builds a ListView whose header
 * holds the order id, payment, area and tracking number, and sends a "getOrderExp" request with
 * the order_id extra. response dismisses loading and fills the header from the returned
 * OrdersTractBean. When the bean carries tracking entries, response also replaces expList and sets
 * a new OrderTrackAdapter on the list.
 */
package com.zalderel.hcz.activity;

import app.api.OrderApi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.OrderTrackAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.OrdersTractBean;
import com.zalderel.hcz.bean.OrdersTractEmsBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单物流信息跟踪的页面
 */
public class OrderTractAct extends BaseAct implements View.OnClickListener{
	
	/**
	 * 返回上一级页面
	 */
	private ImageButton ibBack;
	
	/**
	 * Title的文本显示
	 */
	private TextView tvHeadTitle;
	
	/**
	 * 物流信息的LikstView的头视图
	 */
	private View headerView;
	
	/**
	 * 订单编号
	 */
	private TextView tvOrderId;
	
	/**
	 * 支付方式
	 */
	private TextView tvOrderPayment;
	
	/**
	 * 地区名称
	 */
	private TextView tvAreaName;
	
	/**
	 * 物流的单号
	 */
	private TextView tvSnum;
	
	/**
	 * 物流的ListView
	 */
	private ListView lvOrderTrack;
	
	/**
	 * 物流的ListView的数据源
	 */
	private List<OrdersTractEmsBean> expList = new ArrayList<OrdersTractEmsBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.order_track_activity);
		setupActivity(true);
		showLoading();
		// initViews runs before loadTrackInfo so the header views exist when the reply is handled.
		initViews();
		loadTrackInfo();//加载物流信息
	}

	/**
	 * 头布局和listView的初始化
	 */
	private void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibBack.setOnClickListener(this);
		
		tvHeadTitle = (TextView) findViewById(R.id.tv_head_title);
		tvHeadTitle.setText("订单跟踪");
		
		// Inflated without a parent, so the header is attached only through addHeaderView below.
		headerView = LayoutInflater.from(this).inflate(R.layout.order_track_header, null);
		
		tvOrderId = (TextView) headerView.findViewById(R.id.tv_order_id);
		tvOrderPayment = (TextView) headerView.findViewById(R.id.tv_order_payment);
		tvAreaName = (TextView) headerView.findViewById(R.id.tv_area_name);
		tvSnum = (TextView) headerView.findViewById(R.id.tv_snum);
		
		lvOrderTrack = (ListView) findViewById(R.id.lv_order_track);
		// The header is added before setAdapter. It takes list position 0, which shifts the
		// tracking entries down by one.
		lvOrderTrack.addHeaderView(headerView);
		
		adapter = new OrderTrackAdapter(this, expList);
		lvOrderTrack.setAdapter(adapter);
	}
	
	/**
     * 加载物流数据
     * 
     */
    public void loadTrackInfo() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        Intent inData = getIntent();
        // The order id is taken straight from the order_id extra of the launching Intent.
        params.put("order_id", inData.getStringExtra("order_id"));
        
        requestTags.add("getOrderExp");
        
        OrderApi.getOrderExp(params, "getOrderExp");
    }

    @Override
    public void response(ResponseMessage msg) {
        // Dismissed before the action check, so any reply ends the loading state.
        dismissLoading();
        if("getOrderExp".equals(msg.getAction())) {
            if("1".equals(msg.getCode())) {
                OrdersTractBean trackInfo = (OrdersTractBean) msg.getData();
                tvOrderId.setText(trackInfo.getOrder_id());
                
                String payment = trackInfo.getPaymentTohanzi();
                // A null payment name is shown as empty text.
                payment = payment == null ? "" : payment;
                tvOrderPayment.setText(payment);
                
                // An empty or null area name or tracking number falls back to the
                // order_no_tract_info string.
                tvAreaName.setText(TextUtils.isEmpty(trackInfo.getArea_name()) ? context.getResources().getString(R.string.order_no_tract_info) : trackInfo.getArea_name());
                tvSnum.setText(TextUtils.isEmpty(trackInfo.getSnum()) ? context.getResources().getString(R.string.order_no_tract_info) : trackInfo.getSnum());
                
                if(trackInfo != null) {
                	// The list is replaced only when there is at least one entry. An empty or null
                	// exp_info leaves expList and the adapter as they were.
                	if(trackInfo.getExp_info() != null && trackInfo.getExp_info().size() > 0) {
                		expList.clear();
                		expList.addAll(trackInfo.getExp_info());
                        adapter = new OrderTrackAdapter(this, expList);
                        lvOrderTrack.setAdapter(adapter);
                	}
                }
            }
        }
    }
    
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.ib_back:
			// Back only closes this screen, with no other navigation.
			finish();
			break;

		default:
			break;
		}
	}
	
}
