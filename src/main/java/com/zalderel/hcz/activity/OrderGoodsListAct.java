/*
 * Lists an order's goods from the Intent and makes no network requests, so response() is empty.
 * The "orderGoodsList" extra must be an ArrayList of ShoppingCarBean, and "orderGoodsCount" is
 * shown as "共N件" in the header's right button.
 */
package com.zalderel.hcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.OrderGoodsListAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.ShoppingCarBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsListAct extends BaseAct implements OnClickListener {
	private ImageButton backButton;
	private Button rightButton;
	private List<ShoppingCarBean> goodsList;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_goods_list);
		
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		TextView titleView = (TextView) findViewById(R.id.tv_head_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("商品清单");
		
		rightButton = (Button) findViewById(R.id.tv_right_button);
		rightButton.setVisibility(View.VISIBLE);
		// Without an Intent, goodsList stays null and the adapter receives null.
		Intent intent = getIntent();
		if (intent != null) {
			goodsList = (ArrayList<ShoppingCarBean>) intent
					.getSerializableExtra("orderGoodsList");
			String goodsCount = intent.getStringExtra("orderGoodsCount");
			// The count is joined as a string, so a missing extra appears as "共null件".
			rightButton.setText("共"+goodsCount+"件");
		}
		listView = (ListView) findViewById(R.id.lv_order_goods_list);
		adapter = new OrderGoodsListAdapter(OrderGoodsListAct.this, goodsList);
		listView.setAdapter(adapter);
	}

	@Override
	public void response(ResponseMessage response) {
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
	
}
