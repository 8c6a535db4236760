/*
 * Drives the order confirmation screen for a cart checkout. The order bean passed in the launching
 * intent fills the address, goods thumbnail, coupon and amount rows; the user then picks a payment
 * key, may ask for an invoice, and submits. Submission builds a parameter map from the address id
 * in UserSession, the static area ids and the coupon list, and sends it through OrderApi under the
 * tag "submit_order". response() then routes the reply to a PayUtils payment call, a success
 * screen or a refreshed amount display. onActivityResult finishes the coupon and payment round
 * trips.
 */
package com.zalderel.hcz.activity;

import app.api.AddressApi;
import app.api.OrderApi;
import app.common.AppConstants;
import app.common.AppUtils;
import app.common.ImageDisplayHelper;
import app.common.ImageLoadListener;
import app.common.LogUtils;
import app.common.PayUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.base.UserSession;
import com.zalderel.hcz.bean.AmountBean;
import com.zalderel.hcz.bean.CouponBean;
import com.zalderel.hcz.bean.OrderAddressBean;
import com.zalderel.hcz.bean.OrderPayBean;
import com.zalderel.hcz.bean.ShoppingCarBean;
import com.zalderel.hcz.bean.ShoppingCarOrderBean;
import com.zalderel.hcz.widget.AdvancedScrollView;
import com.zalderel.hcz.widget.MoneyTextView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单
 */
public class ConfirmOrderAct extends BaseAct implements View.OnClickListener {
	public static final String LOG_TAG = "ConfirmOrderAct";
	/**
	 * A compile-time true constant, so the keyboard-state log lines in the global layout listener
	 * always run.
	 */
	public static final boolean DEBUG_ENABLED = true;

	private RelativeLayout rootLayout;// 根容器
	private FrameLayout tabLayout;

	/**
	 * Holds the last keyboard state the layout listener saw, so the tab bar is only shown or
	 * hidden when that state changes, not on every layout pass.
	 */
	private boolean keyboardVisible = false;
	private AdvancedScrollView scrollView;
	private LinearLayout contentLayout;// 内容容器
	private ImageButton backButton;// 返回按钮
	private View hintView;// 提示信息视图

	private LinearLayout addressLayout;// 收货地址容器
	private TextView tvOrderUser;// 收件人信息
	private TextView tvOrderAddress;// 收货地址
	private TextView tvGoodsMore;// 更多

	private LinearLayout llGoodsDetails;// 商品详情容器

	private LinearLayout llCoupon, llPay;// 优惠券切换，支付方式
	private LinearLayout llAliPay;// 支付宝支付
	private LinearLayout llUnionPay;// 银联支付
	private LinearLayout llBillPay;
	private LinearLayout llCashOnDelivery;// 货到付款
	private ImageButton ibAliPay;// 支付宝支付
	private ImageButton ibUnionPay;// 银联支付
	private ImageButton ibBillPay;
	private ImageButton ibCashOnDelivery;// 货到付款
	private LinearLayout llPayContent;// 支付方式选择容器
	private View payDivider;// 分割线
	/**
	 * Passed straight to togglePayContent when the pay row is clicked, so true means the next
	 * click shows the list and false means it hides it.
	 */
	private boolean payContentHidden = false;// 支付方式容器是否隐藏

	/**
	 * Keyed by the same payment strings that onClick passes to selectPayType and that response()
	 * compares; selectPayType walks every entry to mark one icon selected and the rest unselected.
	 */
	private HashMap<String, ImageButton> payButtons;// 支付方式图标
	/**
	 * Same keys as payButtons; showPayType shows the chosen label, and the "offline" label is also
	 * sent to the success screen.
	 */
	private HashMap<String, String> payNames;// 支付方式名称
	/**
	 * Stays null until selectPayType runs, and the submit click refuses a null value. It is sent
	 * as the "payment" parameter and also picks the branch in response().
	 */
	private String paymentMethod;// 支付方式标识
	/**
	 * Set from a successful submit reply; onStart and onActivityResult read its order id, total
	 * and trade number afterwards.
	 */
	private OrderPayBean orderPay;
	/**
	 * Set true right before the first payAlipay call in response(); the next onStart calls
	 * payAlipay again with the same orderPay and then clears the flag.
	 */
	private boolean alipayPending = false;// 是否允许在onStart()方法中弹出支付宝支付界面

	private TextView tvCoupon;// 优惠券，优惠券个数
	private TextView tvPayType;// 支付方式
	private TextView tvCouponMoney;// 优惠券金额
	/** 优惠券个数 */
	private String couponCount;
	/** 可用优惠券金额 */
	private String couponMoney;

	private TextView tvGoodsCount;// 商品数量
	private LinearLayout goodsContainer;// 商品详情容器
	/**
	 * Rebuilt on each showGoods call; every shown thumbnail, plus the name when there is one
	 * product, goes into this single horizontal row.
	 */
	private LinearLayout goodsRow;// 用于存储商品的行（横向）容器

	private MoneyTextView tvGoodsMoney, tvPreferentialMoney;// 商品金额，优惠金额
	private MoneyTextView tvFreight;// 运费
	private MoneyTextView tvPayableMoney;// 应付

	private LinearLayout llInvoice;// 发票详情
	/**
	 * Mirrors the invoice checkbox through setVoucherChecked; the row click toggles from it, and
	 * submitOrder adds the tax fields only when it is true.
	 */
	private boolean voucherChecked = false;// 发票勾选

	private TextView tvInvoiceTitle;// 发票抬头

	private CheckBox cbVoucher;// 是否需要发票
	private LinearLayout llVoucherCheckbox;// 发票选择
	private LinearLayout voucherContent;// 发票详细内容
	private ImageButton ibVoucherUser;// 个人
	private ImageButton ibVoucherCompany;// 公司
	private LinearLayout invoiceContent;// 公司发票信息容器
	private EditText etInvoiceTitle;
	private View voucherShadow;// 发票阴影

	private LinearLayout llVoucherUser;// 个人发票容器
	private LinearLayout llVoucherCompany;// 公司发票容器
	/**
	 * Only "personal" or "company" is ever assigned. "company" makes the submit click require a
	 * non-blank title and adds tax_company to the request.
	 */
	private String invoiceType = "personal"; // 发票类型（personal-个人，company-公司）

	private TextView tvTotalAmount;// 共？件商品合计
	private Button btnSubmitOrder;// 提交订单

	private final boolean enabledFlag;
	private final int defaultIndex;

	// ----------------------------数据-------------------------------//
	private ArrayList<ShoppingCarBean> products;// 商品集合
	/**
	 * Read from the "bean" extra in loadIntentData and forwarded unchanged to the coupon screen.
	 */
	private ShoppingCarOrderBean orderBean = null;
	/**
	 * Starts as the order bean's amount and is replaced by the coupon screen result or by a "-3"
	 * submit reply; its coupon list decides the memc_code parameter.
	 */
	private AmountBean orderAmount;// 金额信息
	/**
	 * Null until a coupon result comes back; then sent to the coupon screen as "MEMC_CODE".
	 */
	private String memcCode;

	/** 用户收货地址信息 */
	public static String consigneeInfo;
	/** 收货地址详情 */
	public static String fullAddress;
	/**
	 * These three area ids are filled only when the order address carries exactly three ids;
	 * submitOrder replaces any null with the literal string "null".
	 */
	public static String provinceId;
	public static String cityId;
	public static String countryId;
	/** 地址数量 */
	public static int addressCount = 0;

	// ==========================================================================
	//
	// Constructors
	//
	// ==========================================================================
	public ConfirmOrderAct() {
		enabledFlag = true;
		defaultIndex = 0;
	}

	// ==========================================================================
	//
	// Override
	//
	// ==========================================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before loadIntentData, because loadIntentData writes into the
		// address, payment, coupon and amount views found there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_main);
		initViews();
		loadIntentData();
	}

	// ==========================================================================
	//
	// Methods
	//
	// ==========================================================================
	/**
	 * 初始化视图
	 */
	private void initViews() {
		setupActivity(true);
		contentLayout = (LinearLayout) findViewById(R.id.ly_content);

		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tv_head_title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText("订单确认");

		// ---------------------提示视图----------------------------------
		hintView = View.inflate(this, R.layout.confirm_order_hint_view, null);
		// The exit button in the hint view routes through onClick to exitPage; the view is handed
		// to addDialogView rather than added to the layout.
		Button btExit = (Button) hintView.findViewById(R.id.bt_exit);
		btExit.setOnClickListener(this);
		addDialogView(hintView);

		scrollView = (AdvancedScrollView) findViewById(R.id.sv_scroll);

		// 输入地址
		addressLayout = (LinearLayout) findViewById(R.id.ll_order_address);
		addressLayout.setOnClickListener(this);
		tvOrderUser = (TextView) findViewById(R.id.tv_order_user);// 收件人信息
		tvOrderAddress = (TextView) findViewById(R.id.tv_order_address);
		tvGoodsMore = (TextView) findViewById(R.id.tv_order_goods_slh);

		// 商品详情
		llGoodsDetails = (LinearLayout) findViewById(R.id.ll_order_goods_details);
		llGoodsDetails.setOnClickListener(this);
		// 支付方式
		llPay = (LinearLayout) findViewById(R.id.ll_pay);
		llPay.setOnClickListener(this);
		tvPayType = (TextView) findViewById(R.id.tv_pay_type);

		llPayContent = (LinearLayout) findViewById(R.id.ll_pay_content);
		llAliPay = (LinearLayout) findViewById(R.id.ll_ali_pay);
		llAliPay.setOnClickListener(this);
		llUnionPay = (LinearLayout) findViewById(R.id.ll_c_unionpay);
		llUnionPay.setOnClickListener(this);
		llBillPay = (LinearLayout) findViewById(R.id.ll_c_99billpay);
		llBillPay.setOnClickListener(this);
		// Forced visible whatever the layout declares, so this payment option is always offered.
		llBillPay.setVisibility(View.VISIBLE);
		payDivider = findViewById(R.id.v_confirm_pay_line);
		llCashOnDelivery = (LinearLayout) findViewById(R.id.ll_cash_on_delivery);
		llCashOnDelivery.setOnClickListener(this);
		ibAliPay = (ImageButton) findViewById(R.id.ib_ali_pay);
		ibAliPay.setOnClickListener(this);
		ibUnionPay = (ImageButton) findViewById(R.id.ib_c_unionpay);
		ibUnionPay.setOnClickListener(this);
		ibBillPay = (ImageButton) findViewById(R.id.ib_c_99billpay);
		ibBillPay.setOnClickListener(this);
		ibCashOnDelivery = (ImageButton) findViewById(R.id.ib_cash_on_delivery);
		ibCashOnDelivery.setOnClickListener(this);
		// 初始化支付方式图标
		payButtons = new HashMap<String, ImageButton>();
		payButtons.put("alipay", ibAliPay);
		payButtons.put("unionpay", ibUnionPay);
		payButtons.put("offline", ibCashOnDelivery);
		payButtons.put("99billpay", ibBillPay);
		// 初始化支付方式名称
		payNames = new HashMap<String, String>();
		payNames.put("alipay", getResources().getString(R.string.order_pay_ali));
		payNames.put("unionpay", getResources().getString(R.string.order_unionpay));
		payNames.put("offline", getResources().getString(R.string.order_cash_on_delivery));
		payNames.put("99billpay", getResources().getString(R.string.order_99billpay));

		// 优惠券
		llCoupon = (LinearLayout) findViewById(R.id.ll_coupon);
		// Forced visible whatever the layout declares, so the coupon row is always offered.
		llCoupon.setVisibility(View.VISIBLE);
		llCoupon.setOnClickListener(this);
		tvCoupon = (TextView) findViewById(R.id.tv_coupon);
		tvCouponMoney = (TextView) findViewById(R.id.tv_coupon_money);

		tvGoodsCount = (TextView) findViewById(R.id.tv_order_goods_count);
		goodsContainer = (LinearLayout) findViewById(R.id.ly_order_goods);

		tvGoodsMoney = (MoneyTextView) findViewById(R.id.tv_goods_money);
		tvPreferentialMoney = (MoneyTextView) findViewById(R.id.tv_preferential_money);
		tvFreight = (MoneyTextView) findViewById(R.id.tv_order_freight);
		tvPayableMoney = (MoneyTextView) findViewById(R.id.tv_payable_money);

		// 发票
		llInvoice = (LinearLayout) findViewById(R.id.ll_confirm_fp);
		cbVoucher = (CheckBox) findViewById(R.id.cb_select_voucher);// 是否需要发票
		// Ticking the box and clicking its row both end in setVoucherChecked. That method calls
		// setChecked with the new value, which does not fire this listener again when the box
		// already holds that value, so the two paths do not loop.
		cbVoucher.setOnCheckedChangeListener(checkChangeListener);
		llVoucherCheckbox = (LinearLayout) findViewById(R.id.ll_select_checkbox);
		llVoucherCheckbox.setOnClickListener(this);
		voucherContent = (LinearLayout) findViewById(R.id.ly_order_voucher_content);
		ibVoucherUser = (ImageButton) findViewById(R.id.ib_voucher_user);
		ibVoucherUser.setOnClickListener(this);
		ibVoucherCompany = (ImageButton) findViewById(R.id.ib_voucher_company);
		ibVoucherCompany.setOnClickListener(this);
		llVoucherUser = (LinearLayout) findViewById(R.id.ll_voucher_user);
		llVoucherUser.setOnClickListener(this);
		llVoucherCompany = (LinearLayout) findViewById(R.id.ll_voucher_company);
		llVoucherCompany.setOnClickListener(this);
		voucherShadow = findViewById(R.id.v_voucher_shadow);
		etInvoiceTitle = (EditText) findViewById(R.id.et_username_invoice);
		invoiceContent = (LinearLayout) findViewById(R.id.et_invoice_content);
		tvInvoiceTitle = (TextView) findViewById(R.id.tv_car_gz_title);

		tvTotalAmount = (TextView) findViewById(R.id.tv_order_total_amount);
		btnSubmitOrder = (Button) findViewById(R.id.tv_submit_order);
		btnSubmitOrder.setOnClickListener(this);

		rootLayout = (RelativeLayout) findViewById(R.id.root_confirm_order);
		tabLayout = (FrameLayout) findViewById(R.id.tab_confirm_order);

		// 监听软键盘弹出和隐藏
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// When the soft keyboard resizes the window, this layout shrinks compared with the
				// root view. Example: root 1920 and layout 1100 give 820, which is above 100, so
				// the tab bar is hidden once.
				int heightDifference = rootLayout.getRootView().getHeight()
						- rootLayout.getHeight();
				if (heightDifference > 100) {
					// 键盘显示
					if (!keyboardVisible) {
						tabLayout.setVisibility(View.GONE);
						keyboardVisible = true;
						if (DEBUG_ENABLED) {
							LogUtils.error(LOG_TAG, "GONE----");
						}
					}
				} else if (keyboardVisible) {
					if (DEBUG_ENABLED) {
						LogUtils.error(LOG_TAG, "VISIBLE----");
					}
					tabLayout.setVisibility(View.VISIBLE);
					keyboardVisible = false;
				}
			}
		});
	}

	/**
	 * 显示优惠券信息
	 * 
	 * @param amount
	 */
	private void showCouponInfo(AmountBean amount) {
		// 优惠券个数
		String stateStr = getString(R.string.usable_coupon);
		// An empty count is shown as "0"; the count is wrapped in a font tag and rendered through
		// Html.fromHtml.
		couponCount = amount.getIs_copNum();
		String couponText;
		if (TextUtils.isEmpty(couponCount)) {
			couponText = "优惠券：<font color='#ed145b'>" + "0" + stateStr + "</font>";
		} else {
			couponText = "优惠券：<font color='#ed145b'>" + couponCount + stateStr
					+ "</font>";
		}
		tvCoupon.setText(Html.fromHtml(couponText));
		// 抵消金额
		stateStr = getString(R.string.counteract_coupon);
		couponMoney = amount.getCop_money();
		// An empty amount leaves the money text as it was; a positive amount is shown after the
		// label and currency symbol, and zero or below shows "未使用". A non-numeric value makes
		// parseFloat throw NumberFormatException.
		if (!TextUtils.isEmpty(couponMoney)) {
			if (Float.parseFloat(couponMoney) > 0) {
				couponText = stateStr + " " + AppConstants.RMB_SYMBOL + " " + couponMoney;
				tvCouponMoney.setText(couponText);
			} else {
				tvCouponMoney.setText("未使用");
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// On ACTION_DOWN the keyboard is hidden when an EditText has focus and the touch falls
		// outside it, and the event then goes through normal dispatch either way.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 事件拦截
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, event)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(event);
		}
		// 必不可少，否则所有组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(event)) {
			return true;
		}
		return onTouchEvent(event);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its
	 * window-space bounds; a null or non-EditText focus returns false, so the keyboard is left
	 * alone. The bounds are strict. Example: a field at left 40, top 600, 500 wide and 80 high
	 * counts a touch as inside only for 40<x<540 and 600<y<680, so y=700 returns true.
	 */
	public boolean isTouchOutsideEditText(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);

			int left = location[0];
			int top = location[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) { // 触摸在文本框内
				return false;
			} else {
				return true; // 触摸在文本框外
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void loadIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Expects a ShoppingCarOrderBean under the "bean" key; when the intent has no
				// extras, nothing is filled and loading is still dismissed.
				orderBean = (ShoppingCarOrderBean) bundle.getSerializable("bean");
				// 商品清单
				products = (ArrayList<ShoppingCarBean>) orderBean.getProducts();
				// 金额
				orderAmount = orderBean.getAmount();
				// 收货地址信息
				OrderAddressBean address = orderBean.getAddrs();
				if (address != null) {
					// The session address id is set whenever an address exists, even when the area
					// ids fail the check below. The address row is still redrawn later by
					// onResume.
					UserSession.getInstance().selectedAddressId = address.getAddr_id();
					consigneeInfo = address.getName() + " " + address.getMobile();
					fullAddress = address.getAddr();
					ArrayList<String> areaIds = address.getAreaBk_ids();
					// Area ids are taken, and the row redrawn here, only when exactly three ids
					// come back, read in province, city, country order.
					if (areaIds != null && areaIds.size() == 3) {
						provinceId = areaIds.get(0);
						cityId = areaIds.get(1);
						countryId = areaIds.get(2);
						// 刷新地址视图
						refreshAddressView();
					}
				}

				// Only the string "true" hides cash on delivery and preselects "alipay"; in every
				// other case no method is preselected and the submit click asks for one.
				if ("true".equals(orderBean.getIsseas())) {
					// 隐藏货到付款，默认选择支付宝
					payDivider.setVisibility(View.GONE);
					llCashOnDelivery.setVisibility(View.GONE);
					selectPayType("alipay");
				}
				// 发票
				if (("false").equals(orderBean.getInvoice())) {
					llInvoice.setVisibility(View.GONE);
				} else {
					tvInvoiceTitle.setText(orderBean.getInts());
				}

				// 显示信息
				if (products != null) {
					showGoods(products);
				}
				// 可用优惠券
				String stateStr = getString(R.string.usable_coupon);
				String couponText;
				// Same count formatting as showCouponInfo but read from the order bean; the coupon
				// money text is left as the layout sets it until a coupon result arrives.
				if (TextUtils.isEmpty(orderBean.getIs_copNum())) {
					couponText = "优惠券：<font color='#ed145b'>" + "0" + stateStr
							+ "</font>";
				} else {
					couponText = "优惠券：<font color='#ed145b'>" + orderBean.getIs_copNum()
							+ stateStr + "</font>";
				}
				tvCoupon.setText(Html.fromHtml(couponText));
				showAmount(orderAmount);
			}
		}

		dismissLoading();
	}

	/**
	 * 显示金额信息
	 * 
	 * @param amount
	 */
	public void showAmount(AmountBean amount) {
		// A null amount leaves every money view untouched. Each string is parsed to float and
		// formatted with two decimals using DecimalFormat's default half-even rounding. Example:
		// cost_item "199.5" shows as the currency symbol followed by "199.50". The total goes to
		// both the payable row and the footer.
		if (amount != null) {
			// 商品合计费用
			float goods_cost = Float.parseFloat(amount.getCost_item());
			// 优惠金额
			float discount = Float.parseFloat(amount.getPmt_order());
			// 运费
			float cost_freight = Float.parseFloat(amount.getCost_freight());
			// 本次交易的物品累计费用
			float total_amount = Float.parseFloat(amount.getTotal_amount());

			// 小数格式化器
			DecimalFormat df = new DecimalFormat("0.00");
			String cost_item = df.format(goods_cost);
			String pmt_order = df.format(discount);
			String freight = df.format(cost_freight);
			String need_pay = df.format(total_amount);

			// 币种符号
			tvGoodsMoney.setText(AppConstants.RMB_SYMBOL + cost_item);
			tvPreferentialMoney.setText(AppConstants.RMB_SYMBOL + pmt_order);
			tvFreight.setText(AppConstants.RMB_SYMBOL + freight);

			tvPayableMoney.setText(AppConstants.RMB_SYMBOL + need_pay);
			tvTotalAmount.setText(AppConstants.RMB_SYMBOL + need_pay);
		}
	}

	private void showGoods(ArrayList<ShoppingCarBean> products) {
		goodsContainer.removeAllViews();
		int productSize = products.size();

		// At most four thumbnails are drawn. With exactly four products no ellipsis is shown,
		// because the "more" text appears only when there are more than four.
		int showCount = 0;// 显示商品的数量，最多显示4个，然后显示省略号
		if (productSize < 4) {
			showCount = productSize;
		} else {
			showCount = 4;
		}
		if (showCount > 0) {
			// 商品图片的宽高
			int itemSize = 0;
			// 屏幕宽度
			int screenWidth = AppUtils.getScreenWidth(this);
			// ------------------第一步：计算现有商品图片的宽高-----------------------------------
			// 图片为正方形
			int ellipsize_width = 0;
			if (productSize > 4) {
				tvGoodsMore.setVisibility(View.VISIBLE);
				// The ellipsis text width is taken off the space for thumbnails only when that
				// text is made visible.
				ellipsize_width = AppUtils.measureTextWidth(tvGoodsMore.getPaint(), tvGoodsMore.getText()
						.toString());
			}
			// The space is always divided by four, so thumbnails keep the same size whatever the
			// count. Example: screen 1080, the 76 dp term converted to 228, no ellipsis:
			// (1080-228-25-0)/4 = 206 px square; with a 40 px ellipsis, 787/4 = 196.
			itemSize = (screenWidth - AppUtils.dpToPx(this, 76.0f) - 25 - ellipsize_width) / 4;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// ---------------------第二步：生成包含商品的容器------------------------------------
			goodsRow = new LinearLayout(this);// 需要生成的商品容器
			goodsRow.setLayoutParams(params);
			goodsRow.setGravity(Gravity.LEFT);
			goodsRow.setOrientation(LinearLayout.HORIZONTAL);
			goodsContainer.addView(goodsRow);
			// ---------------------第三步：生成单个商品---------------------------------------
			for (int i = 0; i < showCount; i++) {
				View item = View.inflate(this, R.layout.order_goods_item, null);
				// 商品图片
				ImageView ivGoods = (ImageView) item.findViewById(R.id.iv_confirm_order_goods);
				LinearLayout border = (LinearLayout) item.findViewById(R.id.ly_image_border) ;
				ShoppingCarBean car = products.get(i);
				// A null image URL is passed as an empty string, with default_image_140 set as the
				// fallback in the display options.
				String url = car.getS_url() == null ? "":car.getS_url() ;
				ImageLoader.getInstance().displayImage(url, ivGoods,
						ImageDisplayHelper.displayOptionsForResource(R.drawable.default_image_140),
						ImageLoadListener.instance);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivGoods.getLayoutParams();
				lp.width = itemSize;
				lp.height = itemSize;
				ivGoods.setLayoutParams(lp);
				LinearLayout.LayoutParams borderParams = (LinearLayout.LayoutParams) border.getLayoutParams() ;
				// Each thumbnail's border gets a 5 dp margin on all four sides.
				int borderMargin = AppUtils.dpToPx(this, 5.0f);
				borderParams.setMargins(borderMargin, borderMargin, borderMargin, borderMargin) ;
				border.setLayoutParams(borderParams) ;
				goodsRow.addView(item);
				// With a single product its name is added to the right of the thumbnail, at most
				// two lines and cut at the end; params is reassigned here and is not reused later.
				if (showCount == 1) {
					// 商品名称(只有1件商品的时候显示)
					params = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.gravity = Gravity.CENTER;
					params.leftMargin = 5;
					TextView tvName = new TextView(this);
					tvName.setLayoutParams(params);
					tvName.setTextColor(getResources().getColor(R.color.c_2f2f2f));
					tvName.setTextSize(13);
					tvName.setMaxLines(2);
					tvName.setEllipsize(TextUtils.TruncateAt.END);
					tvName.setText(car.getName());
					goodsRow.addView(tvName);
				}
			}
			// 商品数量
			int goodsCount = 0;
			// Sums the quantity of every product, not only the four shown. Example: quantities
			// "2", "1" and "3" show 6. A non-integer quantity makes parseInt throw.
			for (ShoppingCarBean item : products) {
				goodsCount += Integer.parseInt(item.getQuantity());
			}
			tvGoodsCount.setText("" + goodsCount);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click is passed to the event trace hook before the id switch.
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
			case R.id.bt_exit :
				// 退出
				exitPage();
				break;
			case R.id.ll_coupon : // 使用优惠券
				Intent intent = new Intent(this, UseCouponAct.class);
				Bundle b = new Bundle();
				b.putString("MEMC_CODE", memcCode);
				b.putSerializable("bean", orderBean);
				intent.putExtras(b);
				// Request code 1 is what onActivityResult checks, together with RESULT_OK, to take
				// the new amount.
				startActivityForResult(intent, 1);
				break;
			case R.id.ll_order_address :
				Intent addressIntent = new Intent();
				// With no consignee loaded and a zero count from the last address list reply, the
				// edit screen opens to create an address; otherwise the address list opens.
				if (consigneeInfo == null && addressCount == 0) {
					addressIntent.setClass(ConfirmOrderAct.this, EditAddressAct.class);
				} else {
					addressIntent.setClass(ConfirmOrderAct.this, AddressAct.class);
				}
				addressIntent.putExtra("activityFlag", "ConfirmOrderAct");
				startActivity(addressIntent);
				break;
			case R.id.ll_order_goods_details : // 查看商品详情
				Intent goodsIntent = new Intent(this, OrderGoodsListAct.class);
				// Passes the full product list and the current count text, not just the thumbnails
				// shown here.
				goodsIntent.putExtra("orderGoodsList", products);
				goodsIntent.putExtra("orderGoodsCount", tvGoodsCount.getText().toString());
				startActivity(goodsIntent);
				break;
			case R.id.ll_pay :
				togglePayContent(payContentHidden);
				break;
			case R.id.ll_ali_pay : // 切换到支付宝支付
			case R.id.ib_ali_pay :
				selectPayType("alipay");
				break;
			case R.id.ll_c_unionpay : // 切换到银联支付
			case R.id.ib_c_unionpay :
				selectPayType("unionpay");
				break;
			case R.id.ll_c_99billpay : // 切换到快钱支付
			case R.id.ib_c_99billpay :
				selectPayType("99billpay");
				break;
			case R.id.ll_cash_on_delivery : // 切换到货到付款
			case R.id.ib_cash_on_delivery :
				selectPayType("offline");
				break;
			case R.id.ll_select_checkbox :
				setVoucherChecked(!voucherChecked);
				break;
			case R.id.ll_voucher_user : // 个人类型发票
			case R.id.ib_voucher_user :
				selectPersonalInvoice();
				break;
			case R.id.ll_voucher_company : // 公司类型发票
			case R.id.ib_voucher_company :
				selectCompanyInvoice();
				break;
			case R.id.tv_submit_order : // 提交订单
				// Checks run in order: address, then payment method, then a company title when a
				// company invoice is chosen. The first failure shows a toast and returns without
				// submitting.
				if (UserSession.getInstance().selectedAddressId == null) {
					showToast("请填写收件人信息！", false);
					return;
				}

				if (paymentMethod == null) {
					showToast("请选择支付方式！", false);
					return;
				}

				if (voucherChecked && "company".equals(invoiceType)) {
					if (TextUtils.isEmpty(etInvoiceTitle.getText().toString().trim())) {
						showToast("公司类型发票需要填写抬头！", false);
						return;
					}
				}
				submitOrder();
				break;
			case R.id.ib_back :
				finish();
				break;
		}
	}

	/**
	 * 显示或隐藏支付方式容器
	 * 
	 * @param hidden
	 *               true：显示，false：隐藏
	 */
	private void togglePayContent(boolean hidden) {
		// The flag is set opposite to the new visibility, so the next pay-row click reverses it.
		if (hidden) {
			llPayContent.setVisibility(View.VISIBLE);
			payContentHidden = false;
		} else {
			llPayContent.setVisibility(View.GONE);
			payContentHidden = true;
		}
	}

	/**
	 * 切换支付方式
	 * 
	 * @param selectType
	 *                   选择的选项
	 */
	private void selectPayType(String selectType) {
		// Picking the current method skips the icon and label update but still hides the list.
		if (!selectType.equals(paymentMethod)) {
			Iterator<?> iter = payButtons.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				String key = entry.getKey().toString();
				ImageButton btn = (ImageButton) entry.getValue();
				if (selectType.equals(key)) {
					btn.setImageResource(R.drawable.address_yes);
				} else {
					btn.setImageResource(R.drawable.address_no);
				}
			}
			paymentMethod = selectType;
			showPayType(payNames.get(paymentMethod));
		}
		// 隐藏支付方式容器
		togglePayContent(false);
	}

	/**
	 * 显示当前支付方式
	 * 
	 * @param payType
	 *                支付方式名称
	 */
	private void showPayType(String payType) {
		// The label is built as HTML so the method name gets its own color.
		String payTypeText = "支付方式：<font color='#ed145b'>" + payType + "</font>";
		tvPayType.setText(Html.fromHtml(payTypeText));
	}

	/**
	 * 选择公司类型发票
	 */
	private void selectCompanyInvoice() {
		// Only acts on a change of type. The layout listener removes itself on its first call, so
		// the company block is measured once, after it becomes visible, and the view then scrolls
		// to it.
		if (!"company".equals(invoiceType)) {
			ibVoucherUser.setImageResource(R.drawable.address_no);
			ibVoucherCompany.setImageResource(R.drawable.address_yes);
			invoiceContent.setVisibility(View.VISIBLE);

			// 监听View的高度
			invoiceContent.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							invoiceContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							// 这一步可以获取高度了
							int tagHeight = invoiceContent.getMeasuredHeight();
							LogUtils.info(LOG_TAG, "高度＝" + tagHeight);
							scrollToInvoice(tagHeight);
						}
					});
			invoiceType = "company";
		}
	}

	/**
	 * 选择个人类型发票
	 */
	private void selectPersonalInvoice() {
		// Hides the company block but does not scroll; etInvoiceTitle keeps its text for a later
		// switch back.
		if (!"personal".equals(invoiceType)) {
			ibVoucherUser.setImageResource(R.drawable.address_yes);
			ibVoucherCompany.setImageResource(R.drawable.address_no);
			invoiceContent.setVisibility(View.GONE);
			invoiceType = "personal";
		}
	}

	/**
	 * 设置发票选中状态
	 * 
	 * @param checked
	 *                true：选中，false：没选中
	 */
	private void setVoucherChecked(boolean checked) {
		// Checking shows the invoice content and shadow and scrolls once after the next layout,
		// when the height can be measured. Unchecking hides both and leaves invoiceType as it was.
		if (checked) {
			voucherChecked = true;
			cbVoucher.setChecked(voucherChecked);
			voucherContent.setVisibility(View.VISIBLE);
			voucherShadow.setVisibility(View.VISIBLE);

			voucherContent.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							voucherContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							// 这一步可以获取高度了
							int tagHeight = voucherContent.getMeasuredHeight();
							LogUtils.info(LOG_TAG, "高度＝" + tagHeight);

							scrollToInvoice(tagHeight);
						}
					});
		} else {
			voucherChecked = false;
			cbVoucher.setChecked(voucherChecked);
			voucherContent.setVisibility(View.GONE);
			voucherShadow.setVisibility(View.GONE);
		}
	}

	/**
	 * Scrolls so the bottom of the content plus the new block lines up with the bottom of the
	 * scroll view. Example: content 2400, block 300, viewport 1600 gives scrollTo(0, 1100).
	 */
	private void scrollToInvoice(int tagHeight) {
		int currentHeight = contentLayout.getMeasuredHeight();
		tagHeight += currentHeight;
		int showHeight = scrollView.getHeight();
		scrollView.scrollTo(0, (tagHeight - showHeight));
	}

	/**
	 * 提交订单
	 */
	public void submitOrder() {
		// The static fields themselves are overwritten, so a null id becomes the literal "null"
		// for this and every later submit.
		provinceId = provinceId == null ? "null" : provinceId;
		cityId = cityId == null ? "null" : cityId;
		countryId = countryId == null ? "null" : countryId;

		// The button stays disabled and loading stays shown until the "submit_order" branch of
		// response() resets both.
		btnSubmitOrder.setEnabled(false);
		showLoading();
		// LinkedHashMap keeps the parameters in the order they are put.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("addr_id", UserSession.getInstance().selectedAddressId);// 订单地址ID
		params.put("member_id", getUserInfo().getMember_id());// 会员ID
		params.put("payment", paymentMethod);// 支付参数
		params.put("pvc_id", provinceId);// 省辖市id
		params.put("local_id", cityId);// 市id
		params.put("country_id", countryId);// 地区信息id

		// memc_code joins the codes of coupons marked isUse, with null entries skipped. Example: A
		// used, B unused, C used gives "A,C"; an empty list gives "". The key is sent only when
		// the amount and its coupon list are non-null.
		if (orderAmount != null && orderAmount.getCoupons() != null) {
			StringBuffer sb = new StringBuffer();
			int size = orderAmount.getCoupons().size();
			List<CouponBean> coupons = orderAmount.getCoupons();
			for (int i = 0; i < size; i++) {
				if (i != size - 1) {
					if (coupons.get(i) != null && coupons.get(i).isUse()) {
						sb.append(coupons.get(i).getMemc_code()).append(",");
					}
				} else {
					if (coupons.get(i) != null && coupons.get(i).isUse()) {
						sb.append(coupons.get(i).getMemc_code());
					}
				}
			}
			params.put("memc_code", sb.toString());// 优惠券号
		}
		// The tax keys are sent only when the invoice is checked; tax_company carries the
		// untrimmed title text, while the check in onClick trims it.
		if (voucherChecked) {
			params.put("is_tax", "true");// 是否要发票 true ;
			params.put("tax_type", invoiceType);// 发票类型
			if ("company".equals(invoiceType)) {
				params.put("tax_company", etInvoiceTitle.getText().toString());// 公司发票信息
			}
		}

		// The tag is recorded in requestTags before the call, and the reply comes back to
		// response() with the action "submit_order".
		requestTags.add("submit_order");
		OrderApi.saveOrder(params, "submit_order");
	}

	@Override
	protected void onStart() {
		// Runs before super.onStart; a pending flag repeats payAlipay with the stored orderPay
		// once and then clears the flag.
		if (alipayPending) {
			PayUtils.payAlipay(this, orderPay);
			alipayPending = false;
		}
		super.onStart();
	}

	@Override
	public void response(ResponseMessage msg) {
		// Code "1" starts payment for the chosen key; "-3" carries a fresh AmountBean that is
		// shown without leaving the screen; any other code shows the server message when one is
		// present. In every case the button is enabled again and loading is dismissed.
		if ("submit_order".equals(msg.action)) {// 提交订单
			if ("1".equals(msg.code)) {
				orderPay = (OrderPayBean) msg.getData();
				if ("alipay".equals(paymentMethod)) {// 如果是支付宝支付
					alipayPending = true;
					PayUtils.payAlipay(this, orderPay);
				} else if ("unionpay".equals(paymentMethod)) {// 如果是银联支付
					PayUtils.payUnionPay(this, orderPay.getTn());
				} else if ("99billpay".equals(paymentMethod)) // 快钱支付
				{
					PayUtils.payBill(this, orderPay);
				} else if ("winxin".equals(paymentMethod))// 微信支付
				{

				} else { // 如果是其他支付方式
					// The only selectable key that reaches this branch is "offline": the success
					// screen gets the order id, total and offline label, and then
					// PayUtils.finishPayActivities runs.
					Intent intent = new Intent(this, OrderSuccessAct.class);
					intent.putExtra("order_id", orderPay.getOrder_id());
					intent.putExtra("order_money", orderPay.getTotal_amount());
					intent.putExtra("order_value", payNames.get("offline"));
					startActivity(intent);
					PayUtils.finishPayActivities(this);
				}
			} else if ("-3".equals(msg.code)) {
				orderAmount = (AmountBean) msg.data;
				showCouponInfo(orderAmount);
				showAmount(orderAmount);
			} else {
				if (!TextUtils.isEmpty(msg.getMessage())) {
					showToast(msg.getMessage(), false);
				}
			}
			btnSubmitOrder.setEnabled(true);
			dismissLoading();
		} else if ("address_info_num".equals(msg.action)) {// 获取所有收货地址列表
			// A successful reply stores the list size and any other reply stores zero; the address
			// row click reads this count.
			if ("1".equals(msg.code)) {
				List<?> address = (List<?>) msg.data;
				addressCount = address.size();
				LogUtils.info("devlog", "" + addressCount);
			} else {
				addressCount = 0;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The address row is redrawn from the session id and static fields, which may have changed
		// while another screen was in front, before the count is requested again.
		refreshAddressView();
		loadAddressCount();
	}

	private void loadAddressCount() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("member_id", getUserInfo().getMember_id());
		requestTags.add("address_info_num");
		// The callback is registered on AddressApi right before the fetch, so the reply reaches
		// this activity's response().
		AddressApi.setCallback(this);
		AddressApi.fetchAddressList(params, "address_info_num");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the session address id is cleared; consigneeInfo, fullAddress, the area ids and
		// addressCount stay in their static fields.
		UserSession.getInstance().selectedAddressId = null;
		LogUtils.info(LOG_TAG, "清除地址信息");
	}

	private void refreshAddressView() {
		// With no selected id a placeholder replaces the consignee and the address line is hidden;
		// otherwise both come from the static fields.
		if (UserSession.getInstance().selectedAddressId == null) {
			tvOrderAddress.setVisibility(View.GONE);
			tvOrderUser.setTextColor(getResources().getColor(R.color.c_999999));
			tvOrderUser.setText("填写收件人信息");
		} else {
			tvOrderUser.setTextColor(getResources().getColor(R.color.c_2f2f2f));
			tvOrderUser.setText(consigneeInfo);
			tvOrderAddress.setVisibility(View.VISIBLE);
			tvOrderAddress.setText(fullAddress);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The coupon screen returns an AmountBean under "bean"; its memc code is kept for the next
		// coupon screen launch.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // 使用优惠券成功之后的回调
			orderAmount = (AmountBean) intent.getExtras().getSerializable("bean");
			memcCode = orderAmount.getMemc_code();
			showCouponInfo(orderAmount);
			showAmount(orderAmount);
		} else if (requestCode == 1005) {
			// Result 200 reports success with the 99billpay label; any other result code reports
			// failure. Both use orderPay's order id.
			if (resultCode != 200) {
				PayUtils.onPayFailed(orderPay.getOrder_id());
			} else {
				PayUtils.onPaySuccess(orderPay.getOrder_id(), orderPay.getTotal_amount(), getResources()
						.getString(R.string.order_99billpay));
			}
		} else {
			// 如果是银联支付
			if (intent == null) {
				return;
			}
			String result = intent.getExtras().getString("pay_result");
			/* 银联支付控件返回字符串：success、fail、cancel 分别代表支付成功，支付失败，支付取消 */
			if (result.equalsIgnoreCase("success")) {
				PayUtils.onPaySuccess(orderPay.getOrder_id(), orderPay.getTotal_amount(), getResources()
						.getString(R.string.order_unionpay));

			} else if (result.equalsIgnoreCase("fail")) {
				app.analytics.AppInitializer.reportEvent(ConfirmOrderAct.this, "errorUnionpayEvent:result=" + result + ":orderID="
						+ orderPay.getOrder_id());
				PayUtils.onPayFailed(orderPay.getOrder_id());

			} else if (result.equalsIgnoreCase("cancel")) {
				app.analytics.AppInitializer.reportEvent(ConfirmOrderAct.this, "errorUnionpayEvent:result=" + result + ":orderID="
						+ orderPay.getOrder_id());
				PayUtils.onPayFailed(orderPay.getOrder_id());
			}
		}
	}

	// ==========================================================================
	//
	// Listener
	//
	// ==========================================================================
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
			// Keeps voucherChecked and the invoice views in step with the checkbox.
			setVoucherChecked(isChecked);
		}
	};

}
