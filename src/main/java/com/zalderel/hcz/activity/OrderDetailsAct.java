/*
 * Shows one order's details. The order id comes from the launching Intent. Each onResume asks
 * OrderApi for the details under the tag "getOrderDetail", and response() passes a successful
 * result to bindOrder, which fills the text views and rebuilds the goods grid through bindGoods.
 * onNewIntent sends that request itself and sets detailsRequested, so the onResume that follows
 * skips a second request. Cancelling goes through a confirm dialog, then cancelOrder, then a
 * "cancelOrder" response; on success backToList leaves, flagging OrderListAct to reload.
 */
package com.zalderel.hcz.activity;

import app.api.OrderApi;

import app.common.AppConstants;
import app.common.AppUtils;
import app.common.ImageDisplayHelper;
import app.common.ImageLoadListener;
import app.common.LogUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.OrdersDetailBean;
import com.zalderel.hcz.bean.OrdersGoodsBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情页
 */
public class OrderDetailsAct extends BaseAct implements OnClickListener{

	private ImageButton backButton;
	private TextView titleView;
	private Button rightButton;

	private TextView orderNumberView;
	private TextView statusView;
	private TextView freightView;
	private TextView consigneeView;
	private TextView addressView;
	private TextView phoneView;
	private TextView payModeView;
	private TextView goodsMoneyView;
	private TextView preferentialView;
	private TextView payableView;
	private TextView goodsAmountView;
	private LinearLayout goodsLayout;
	
	private View noPaySplitLayout;

	/**
	 * Bottom bar holding orderButton; bindOrder shows it only for an unpaid order or a finished
	 * order without a review.
	 */
	private View windowView;
	private View cancelTipView;
	private Button orderButton;
	
	/**
	 * Null until the first successful detail response, so tracking and pay clicks do nothing
	 * before then.
	 */
	private OrdersDetailBean orderDetail;
	
	private TextView voucherTitleView;
	private TextView voucherContentView;
	private LinearLayout voucherLayout;
	private LinearLayout voucherContentLayout;
	
	private LinearLayout trackingLayout;
	
	private View divider;

	/**
	 * Set from the "source" extra in loadOrderDetail, while source is set in onNewIntent;
	 * backToList reopens the order list if either is non-null.
	 */
	private String lastSource = null;
	private String source = null;
	
	/**
	 * Shared by onNewIntent and loadOrderDetail: true means a detail request is already out, so
	 * the next loadOrderDetail skips its own request and clears the flag.
	 */
	private boolean detailsRequested = false;
	
	/**
	 * Replaces the stored Intent so later getIntent() calls (cancel, review, reload) use the new
	 * order id, then requests details right away.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		source = intent.getStringExtra("source");
		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("member_id", getUserInfo().getMember_id());
		param.put("order_id", intent.getStringExtra("order_id"));
		requestTags.add("getOrderDetail");
		OrderApi.getOrderDetail(param,"getOrderDetail");
		detailsRequested = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_details_activity);
		setupActivity(true);
		//标题栏赋值
		initTitleBar();
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_head_title);
		titleView.setText("订单详情");
		// The cancel label is fixed here, but whether the button shows is decided per status in
		// bindOrder.
		rightButton = (Button) findViewById(R.id.tv_right_button);
		rightButton.setText("取消订单");
		rightButton.setOnClickListener(this);

		windowView = findViewById(R.id.layout_window);
		orderButton = (Button) findViewById(R.id.bt_order_details_btn);
		orderButton.setOnClickListener(this);
		
		cancelTipView = View.inflate(this, R.layout.order_detail_cancel_tip, null);
		addDialogView(cancelTipView);
		((Button)findViewById(R.id.bt_cancel_order)).setOnClickListener(this);
		((Button)findViewById(R.id.bt_confirm)).setOnClickListener(this);
		
		orderNumberView = (TextView) findViewById(R.id.tv_order_details_number);
		statusView = (TextView) findViewById(R.id.tv_order_details_status);
		consigneeView = (TextView) findViewById(R.id.tv_order_details_consignee);
		addressView = (TextView) findViewById(R.id.tv_order_delivery_address);
		phoneView = (TextView) findViewById(R.id.tv_phone_number);
		payModeView = (TextView) findViewById(R.id.tv_order_details_mode_pay);
		goodsMoneyView = (TextView) findViewById(R.id.tv_goods_details_money);
		preferentialView = (TextView) findViewById(R.id.tv_preferential_money);
		freightView = (TextView) findViewById(R.id.tv_order_freight);
		payableView = (TextView) findViewById(R.id.tv_payable_money);
		goodsAmountView = (TextView) findViewById(R.id.tv_order_goods_amount);
		
		trackingLayout = (LinearLayout) findViewById(R.id.ll_order_tracking);
		trackingLayout.setOnClickListener(this);
		
		voucherContentLayout = (LinearLayout) findViewById(R.id.ly_order_voucher_content);
		
		voucherLayout = (LinearLayout) findViewById(R.id.ll_voucher_layout);
		voucherTitleView = (TextView) findViewById(R.id.tv_order_voucher_title);
		voucherContentView = (TextView) findViewById(R.id.tv_voucher_content);
		
		goodsLayout = (LinearLayout) findViewById(R.id.ly_order_goods);
		
		noPaySplitLayout = findViewById(R.id.no_pay_split_layout);
	}

	/**
	 * Loading runs on every resume, so returning from payment or review shows the current status,
	 * except right after onNewIntent.
	 */
	@Override
	protected void onResume() {
		loadOrderDetail();
		super.onResume();
	}
	
	/**
	 * Keeps the bean for click handlers, then sets views from status. For example, status "等待支付"
	 * shows both the cancel button and the bar labelled "去支付", while "已完成" with is_comments "0"
	 * hides cancel and shows "写口碑".
	 */
	private void bindOrder(OrdersDetailBean orderDetail) {
		this.orderDetail = orderDetail;
		orderNumberView.setText(orderDetail.getOrder_id());
		statusView.setText(orderDetail.getStatus());
		String orderStatus = orderDetail.getStatus();
		// 等待支付，等待审核，审核不通过，都有取消订单按钮
		if ("等待支付".equals(orderStatus) || "等待审核".equals(orderStatus) || "审核不通过".equals(orderStatus)) {
			rightButton.setVisibility(View.VISIBLE);
		} else {
			rightButton.setVisibility(View.GONE);
		}
		// 待成支付、完成未评价状态下，显示按钮
		if ("等待支付".equals(orderStatus)) {
			windowView.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the split layout's space while the bar is shown; in the last branch
			// both are GONE.
			noPaySplitLayout.setVisibility(View.INVISIBLE);
			orderButton.setText("去支付");
		} else if ("已完成".equals(orderStatus) && "0".equals(orderDetail.getIs_comments())) {
			windowView.setVisibility(View.VISIBLE);
			noPaySplitLayout.setVisibility(View.INVISIBLE);
			orderButton.setText("写口碑");
		}else{			
			windowView.setVisibility(View.GONE);
			noPaySplitLayout.setVisibility(View.GONE);
		}
		consigneeView.setText(orderDetail.getShip_name());
		addressView.setText(orderDetail.getShip_addr());
		phoneView.setText(orderDetail.getShip_mobile());
		String payModeInChinese = orderDetail.getPaymentTohanzi();
		// A missing payment name is shown as empty text.
		if (payModeInChinese == null) {
			payModeInChinese = "";
		}
		payModeView.setText(payModeInChinese);
		// Each amount is the RMB symbol joined with the bean's value as is, with no number
		// formatting here.
		goodsMoneyView.setText(AppConstants.RMB_SYMBOL + orderDetail.getCost_item());
		preferentialView.setText(AppConstants.RMB_SYMBOL + orderDetail.getPmt_order());
		freightView.setText(AppConstants.RMB_SYMBOL + orderDetail.getCost_freight());
		payableView.setText(AppConstants.RMB_SYMBOL + orderDetail.getTotal_amount());
		goodsAmountView.setText(orderDetail.getQuantity());
		bindGoods(orderDetail.getGoodsList());
		
		// Only is_tax equal to "true" takes this branch; any tax_type other than "company" is
		// labelled "个人", otherwise the company name is shown.
		if ("true".equals(orderDetail.getIs_tax())) {//发票
			if (!"company".equals(orderDetail.getTax_type())) {
				voucherTitleView.setText("个人");
			}else{
				voucherTitleView.setText(orderDetail.getTax_company());
			}
			voucherContentView.setText("明细");
			voucherLayout.setVisibility(View.GONE);
		}else{
			voucherLayout.setVisibility(View.VISIBLE);
			voucherContentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载商品
	 */
	private void bindGoods(List<OrdersGoodsBean> goodsList) {
		// Lays goods out four per row inside goodsLayout; a null or empty list changes nothing.
		if (goodsList != null) {
			int itemCount = goodsList.size();
			if (itemCount > 0) {
				int screenWidth = AppUtils.getScreenWidth(this);
				// Per-image width is a quarter of the screen minus 34dp and 80px. For example, on
				// a 1080px screen where 34dp is 102px: (1080 - 102 - 80) / 4 = 224px.
				int singleWidth = screenWidth - AppUtils.dpToPx(this, 34) - 80;
				// 每行4个商品时单个商品图片的宽度
				int single4GallerWidth = (singleWidth / 4);

				LayoutParams params = null;
				int lineCount = 4;
				LinearLayout line = null;
				// Row count is itemCount / 4 rounded up: 8 items give 2 rows, 6 items give 6 / 4 +
				// 1 = 2 rows.
				if (itemCount % lineCount == 0) {
					lineCount = itemCount / 4;
				} else {
					lineCount = itemCount / 4 + 1;
				}
				int lineIndex = 1;
				// Clears earlier rows because bindOrder runs again on each reload.
				goodsLayout.removeAllViews();
				for (int index = 0; index < itemCount; index++) {
					// Starts a new row at index 0, 4, 8 and so on. The last row is left-aligned
					// and earlier full rows are centred. With 6 items, row 1 (index 0) is centred
					// and row 2 (index 4, lineIndex 2 equal to lineCount 2) is left-aligned.
					if (index == lineIndex * 4 - 4) {
						params = new LayoutParams(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						line = new LinearLayout(this);
						line.setLayoutParams(params);
						if (lineCount == lineIndex) {
							line.setGravity(Gravity.LEFT);
						} else {
							line.setGravity(Gravity.CENTER);
						}
						line.setOrientation(LinearLayout.HORIZONTAL);
						goodsLayout.addView(line);
						lineIndex++;
					}
					OrdersGoodsBean bean = goodsList.get(index);
					View goodsView = View.inflate(this,
							R.layout.order_goods_item, null);
					ImageView goodsImage = (ImageView) goodsView
							.findViewById(R.id.iv_confirm_order_goods);
					LinearLayout layout = (LinearLayout) goodsView
							.findViewById(R.id.ly_image_border);
					// The product id is kept on the tapped view and read back in the listener, so
					// each listener opens its own item.
					layout.setTag(bean.getProduct_id());
					// 支持查看单品详细信息
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							NBSEventTrace.onClickEvent(view);
							LinearLayout layout = (LinearLayout) view;
							Intent intent = new Intent(
									getApplicationContext(),
									GoodsDetailsAct.class);
							intent.putExtra("product_id", layout.getTag()
									.toString());// 商品ID
							startActivity(intent);
						}
					});

					// 绑定商品图片URL到UI画面
					String itemURL = bean.getUrl();
					ImageLoader.getInstance().displayImage(itemURL, goodsImage,
							ImageDisplayHelper.displayOptionsForResource(R.drawable.default_image_140),ImageLoadListener.instance);

					// 动态设置每子项目的尺寸
					LayoutParams imageParams = (LayoutParams) goodsImage
							.getLayoutParams();
					// The cast needs the image's parent in order_goods_item to be a LinearLayout;
					// width and height are equal, giving square thumbnails.
					imageParams.width = single4GallerWidth;
					imageParams.height = single4GallerWidth;
					goodsImage.setLayoutParams(imageParams);

					// 设置边框的外边距
					LayoutParams borderParams = (LayoutParams) layout
							.getLayoutParams();
					borderParams.setMargins(10, 10, 10, 10);
					layout.setLayoutParams(borderParams);
					line.addView(goodsView);
				}
				// 订单只有一个商品时显示商品名称
				if (itemCount == 1) {
					OrdersGoodsBean bean = goodsList.get(0);
					params = new LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					params.leftMargin = 5;
					TextView textView = new TextView(this);
					textView.setLayoutParams(params);
					textView.setTextColor(getResources().getColor(R.color.c_2f2f2f));
					textView.setTextSize(13);
					textView.setMaxLines(2);
					textView.setEllipsize(TruncateAt.END);
					textView.setText(bean.getName());
					line.addView(textView);
				}

			}
		}
	}
	
	/**
	 * Records lastSource and requests details unless onNewIntent already did. The flag is cleared
	 * either way, so the next resume fetches again.
	 */
	public void loadOrderDetail(){
		Intent intent = getIntent();
		if (intent!=null && !detailsRequested) {
			lastSource = intent.getStringExtra("source");
			Map<String, String> param = new LinkedHashMap<String, String>();
			param.put("member_id", getUserInfo().getMember_id());
			param.put("order_id", getIntent().getStringExtra("order_id"));
			requestTags.add("getOrderDetail");
			OrderApi.getOrderDetail(param,"getOrderDetail");
		}
		detailsRequested = false;
	}

	/**
	 * Runs for both request tags; a detail response with a code other than "1" leaves the views
	 * showing their previous content.
	 */
	@Override
	public void response(ResponseMessage response) {
		dismissLoading();
		if ("cancelOrder".equals(response.getAction())) {
			if ("1".equals(response.getCode())) {
				showToast("订单取消成功", true);
				// Set before backToList so the order list reloads even when this screen only
				// finishes and the list comes back into view.
				OrderListAct.refreshOnResume = true;
				backToList();
			} else {
				showToast("订单取消失败", false);
			}
		} else if ("getOrderDetail".equals(response.getAction())) {
			//订单明细获取成功
			if ("1".equals(response.getCode())) {
				OrdersDetailBean orderDetail = (OrdersDetailBean) response.getData();
				bindOrder(orderDetail);
			}
		}
	}

	/**
	 * 提交取消订单请求
	 */
	public void cancelOrder() {
		// Uses the order id from the current Intent, not from orderDetail, so it works before
		// details have loaded.
		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("member_id", getUserInfo().getMember_id());
		param.put("flag", "1");
		param.put("order_id", getIntent().getStringExtra("order_id"));
		requestTags.add("cancelOrder");
		OrderApi.cancelOrder(param,"cancelOrder");
	}
	
	/**
	 * When the screen was opened with a source extra, a fresh order list is started with refresh
	 * requested. The activity always finishes.
	 */
	private void backToList(){
		if ((lastSource!=null) || (source!=null)) {//可回退
			Intent intent = new Intent(this, OrderListAct.class);
			OrderListAct.refreshOnResume = true;
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * Back runs backToList, but the key event is still passed on to the base class; other keys
	 * only pass through.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtils.info("BaseAct", "拦截返回键");
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			backToList();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*
	 * 点击事件处理
	 */
	@Override
	public void onClick(View view) {
		NBSEventTrace.onClickEvent(view);
		switch (view.getId()) {
		case R.id.ib_back:
			backToList();
			break;
		case R.id.tv_right_button:// 取消订单按钮
			// Only shows the confirm dialog; the request is sent from the bt_confirm case.
			showDialogView(cancelTipView.getId());
			break;
		case R.id.bt_cancel_order: // 订单取消对话框， 点击取消
			dismissDialogView();
			break;	
		case R.id.bt_confirm: // 订单取消对话框， 点击确定
			dismissDialogView();
			cancelOrder();
			break; 
		case R.id.ll_order_tracking: // 点击物流信息
			// Tracking needs loaded details because it uses the bean's order id.
			if (orderDetail != null) {
				Intent trackIntent = new Intent(context, OrderTractAct.class);
				trackIntent.putExtra("order_id", orderDetail
						.getOrder_id());
				context.startActivity(trackIntent);
			}
			break;
		case R.id.bt_order_details_btn:// 底部去支付按钮或者写口碑
			// Branches on the label bindOrder set. Payment passes the bean's order_rel under
			// "order_id", while review passes the Intent's order id.
			if ("去支付".equals(orderButton.getText())) {
				if (orderDetail != null) {
					Intent intent = new Intent(this, OrderPayAct.class);
					intent.putExtra("order_id", orderDetail
							.getOrder_rel());
					startActivity(intent);
				}
			} else if ("写口碑".equals(orderButton.getText())) {
				if (getIntent() != null) {
					Intent intent = new Intent(this, UserCommentAct.class);
					intent.putExtra("order_id", getIntent()
							.getStringExtra("order_id"));
					startActivity(intent);
				}
			}
			break;
		}
	}
}
