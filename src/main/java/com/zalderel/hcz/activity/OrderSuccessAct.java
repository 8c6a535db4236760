/*
 * Shows the confirmation after a successful payment. onCreate fills the order id, the amount
 * prefixed with AppConstants.RMB_SYMBOL, and the method text from the extras order_id, order_money
 * and order_value. The complete button opens OrderListAct with the order id and this class as
 * source, sets OrderListAct.refreshOnResume and closes this screen. response does nothing, as this
 * screen sends no requests.
 */
package com.zalderel.hcz.activity;

import app.common.AppConstants;
import app.common.LogUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 支付成功之后的提示页面
 */
public class OrderSuccessAct extends BaseAct implements View.OnClickListener{
	
	public static final String TAG = "OrderSuccessAct";
	
	public static final String listKey = "list";
	
	/**
	 * 完成按钮
	 */
	private Button btCompleteOrder;
	
	/**
	 * 显示订单ID
	 */
	private TextView tvOrderNumber;
	
	/**
	 * 显示订单的钱数
	 */
	private TextView tvOrderMoney;
	
	/**
	 * 现实的是支付方式的文本
	 */
	private TextView tvSuccessWay;
	
	/**
	 * 订单号
	 */
	private String orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_success_activity);
		
		btCompleteOrder = (Button) findViewById(R.id.bt_complete_order_success);
		
		btCompleteOrder.setOnClickListener(this);
		
		tvOrderNumber = (TextView) findViewById(R.id.tv_order_number);
		tvOrderMoney = (TextView) findViewById(R.id.tv_order_money);
		tvSuccessWay = (TextView) findViewById(R.id.tv_success_way);
		
		Intent inData = getIntent();
		
		if(inData != null) {
		    
		    String way = inData.getStringExtra("order_value");
		    orderId = inData.getStringExtra("order_id");
		    tvOrderNumber.setText(orderId);
		    LogUtils.error(TAG, "--------------测试支付宝成功后--------------" + inData.getStringExtra("order_money"));
		    // A missing order_money extra would appear as the text null after the symbol.
		    tvOrderMoney.setText(AppConstants.RMB_SYMBOL + inData.getStringExtra("order_money"));
		    tvSuccessWay.setText(way);
		}
	}

	@Override
	public void response(ResponseMessage msg) {
		
	}
	
	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.bt_complete_order_success: //完成订单支付  起全部订单列表
			Intent intent = new Intent(OrderSuccessAct.this, OrderListAct.class);
			intent.putExtra("order_id", orderId);
			intent.putExtra("source", OrderSuccessAct.class.getName());
			
			startActivity(intent);
			// This sets a static field on OrderListAct. startActivity only queues the launch, so
			// the flag is in place before that screen resumes.
			OrderListAct.refreshOnResume = true;
			
			finish();
			break;

		default:
			break;
		}
	}
}
