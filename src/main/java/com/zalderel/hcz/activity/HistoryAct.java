/*
 * Browsing history read from the local SQLite table t_user_history, newest first. Each resume
 * clears the in-memory list, reloads it from the database and reattaches the adapter. The clear
 * button opens a confirmation dialog; confirming deletes every row and empties the list. Tapping a
 * row opens GoodsDetailsAct for that product_id.
 */
package com.zalderel.hcz.activity;

import app.common.AppDatabaseHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.UserHistoryAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.UserGoodsBean;
import com.zalderel.hcz.widget.ListLoadHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:我的足迹
 * 
 */
public class HistoryAct extends BaseAct implements View.OnClickListener {

	private ImageButton backButton;
	private TextView titleView;
	private Button clearButton;

	private UserHistoryAdapter historyAdapter;
	private ListView historyList;
	/**
	 * Shared with the adapter and rebuilt from the database on every onResume.
	 */
	private List<UserGoodsBean> historyGoods;
	private Activity activity;
	private LinearLayout emptyLayout; // 0个足迹提示框

	private Button cancelButton;
	private Button confirmButton;
	private View cancelTipView;

	@Override
	@SuppressLint("UseSparseArrays")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_history);
		activity = this;
		historyGoods = new ArrayList<UserGoodsBean>();
		initViews(); // 初始化组件
		// Created after initViews but attached to the list only in refreshList.
		historyAdapter = new UserHistoryAdapter(this, historyGoods);
		initTitleBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before reloading, so resuming does not duplicate rows.
		historyGoods.clear();
		historyAdapter.refreshData(historyGoods);
		loadHistory();
		refreshList();
	}

	@Override
	public void response(ResponseMessage msg) {
	}

	private void refreshList() {
		// The adapter is reattached on each refresh so the ListView picks up the reloaded rows.
		historyList.setAdapter(historyAdapter);
		// Empty state shows the zero-footprint notice and blanks the clear button text; rows
		// hide the notice and bring the text back.
		if (historyGoods.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			clearButton.setText("");
		} else {
			emptyLayout.setVisibility(View.GONE);
			clearButton.setText("清空足迹");
		}
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_head_title);
		titleView.setText("我的足迹");
		clearButton = (Button) findViewById(R.id.tv_right_button);
		clearButton.setVisibility(View.VISIBLE);
		clearButton.setText("清空足迹");
		clearButton.setOnClickListener(this);

		emptyLayout = (LinearLayout) findViewById(R.id.ll_history_zero);
		historyList = (ListView) findViewById(R.id.lv_history_list);
		historyList.setOnScrollListener(scrollListener);
		historyList.setOnItemClickListener(itemClickListener);

		// 清空提示框
		cancelTipView = View.inflate(this,
				R.layout.goods_browsing_history_cancel_tip, null);
		addDialogView(cancelTipView);
		// Looked up from the activity's view tree after addDialogView(cancelTipView).
		cancelButton = (Button) findViewById(R.id.bt_cancel_order);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.bt_confirm);
		confirmButton.setOnClickListener(this);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only rows containing the goods-name view open details; position indexes historyGoods
			// directly.
			if (view.findViewById(R.id.tv_user_history_goods_name) != null) {
				Intent intent = new Intent(getApplicationContext(),
						GoodsDetailsAct.class);
				intent.putExtra("product_id", historyGoods.get(position)
						.getProduct_id());
				startActivity(intent);
			}
		}
	};

	/**
	 * 加载本地SQLite的足迹信息
	 */
	private void loadHistory() {
		Cursor cursor = null;
		try {
			cursor = AppDatabaseHelper
					.query(this,
							"select * from t_user_history ORDER BY create_time DESC",
							null);
			// moveToNext starts from before the first row, so every row is visited in create_time
			// descending order.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {

					int productIdIndex = cursor.getColumnIndex("product_id");
					int goodNameIndex = cursor.getColumnIndex("good_name");
					int goodPicIndex = cursor.getColumnIndex("good_pic");
					int goodPriceIndex = cursor.getColumnIndex("good_price");
					int goodMrkPriceIndex = cursor
							.getColumnIndex("good_mrkprice");
					int goodRebateIndex = cursor.getColumnIndex("good_rebate");
					UserGoodsBean goods = new UserGoodsBean();
					goods.setProduct_id(cursor.getString(productIdIndex));
					goods.setGoodsImage(cursor.getString(goodPicIndex));
					goods.setGoodsName(cursor.getString(goodNameIndex));
					goods.setGoodsIscount(cursor.getString(goodRebateIndex));
					goods.setGoodsPrice(cursor.getString(goodPriceIndex));
					goods.setGoodsOriginalPrice(cursor
							.getString(goodMrkPriceIndex));
					historyGoods.add(goods);
				}
			}
		} catch (Exception e) {
			// Any failure is only printed; rows read before it stay in the list.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				// Closed in finally on both success and failure.
				cursor.close();
			}
		}
	}

	/**
	 * 清空足迹列表时清空数据库内所有的历史纪录
	 */
	public boolean clearHistory() {
		// The boolean from executeBatch decides in onClick whether the on-screen list is cleared
		// too.
		return AppDatabaseHelper.executeBatch(this,
				"delete from t_user_history", null);
	}

	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		switch (view.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.bt_cancel_order:
			dismissDialogView();
			break;
		case R.id.bt_confirm:
			dismissDialogView();
			// The dialog closes first; the list and notice change only if the delete reports
			// success.
			if (clearHistory()) { // 清空数据库历史纪录
				historyGoods.clear();
				historyAdapter.refreshData(historyGoods);
				// Sets the same empty state as refreshList without reattaching the adapter.
				emptyLayout.setVisibility(View.VISIBLE);
				clearButton.setText("");
			}
			break;
		case R.id.tv_right_button:
			// The confirmation opens only when there are rows; when empty, the button's text is
			// blank as well.
			if (historyGoods.size() > 0) {
				// 弹出清空足迹框
				showDialogView(cancelTipView.getId());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void initTitleBar() {
		// Binding historyList is deferred to the ready callback.
		setListReadyCallback(new ListLoadHelper.ListReadyCallback() {
			@Override
			public void onReady() {
				HistoryAct.this.bindListView(historyList);
			}
		});
	}
}
