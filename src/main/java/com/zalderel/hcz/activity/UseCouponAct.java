/*
 * Lets the user choose coupons for a cart order and submits the choice to get the resulting
 * amount. On creation it sums price times quantity from the "bean" extra, then requests the usable
 * and disabled coupon lists. Each list response fills its own page of a two-page pager: page 0 is
 * usable, page 1 is disabled. Adapters report picks through messageHandler, which keeps
 * selectedCoupons and the summary text in step. Confirm, or Back after returning from
 * AddCouponAct, submits the coupons marked selected and, on success, returns an AmountBean to the
 * caller and finishes.
 */
package com.zalderel.hcz.activity;

import app.api.CouponApi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalderel.hcz.R;
import com.zalderel.hcz.adapter.MyCouponPagerAdapter;
import com.zalderel.hcz.adapter.UseCouponAdapter;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.AmountBean;
import com.zalderel.hcz.bean.CouponBean;
import com.zalderel.hcz.bean.CouponListBean;
import com.zalderel.hcz.bean.ShoppingCarBean;
import com.zalderel.hcz.bean.ShoppingCarOrderBean;
import com.zalderel.hcz.bean.UseCouponBean;
import com.zalderel.hcz.widget.MoneyTextView;
import com.zalderel.hcz.widget.NoScrollViewPage;
import com.zalderel.hcz.widget.PullToRefreshView;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import app.common.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用满减与优惠券订单页面
 * 
 */
public class UseCouponAct extends BaseAct implements View.OnClickListener {

	private LinearLayout hintLayout;
	/**
	 * Last list received for the disabled page; replaced on each successful
	 * "get_disabled_coupon_list" response.
	 */
	private CouponListBean disabledCoupons;
	/**
	 * Last usable list received; submitCoupons and the submit response read its coups, so they
	 * rely on a successful usable-list response having arrived first.
	 */
	private CouponListBean usableCoupons;
	/**
	 * Pages in pager index order: the usable page is added first (index 0), the disabled page
	 * second (index 1).
	 */
	private List<View> pages = new ArrayList<View>();
	private List<ShoppingCarBean> shoppingCars;
	/**
	 * Sum of price × quantity over the cart, e.g. price "12.5" with quantity "2" adds 25.0; both
	 * list adapters receive it.
	 */
	private float totalPrice;
	/**
	 * Keyed by the int messageHandler receives in arg1, valued by the amount string; insertion
	 * order sets the order of the summary text.
	 */
	private LinkedHashMap<Integer, String> selectedCoupons;
	private MoneyTextView couponAmountText;
	private NoScrollViewPage couponPager;
	private CouponApi couponRequester;
	private TextView useHintText;
	private PullToRefreshView disabledRefresh;
	private ListView disabledList;
	private View emptyDisabledView;
	private PullToRefreshView usableRefresh;
	private ListView usableList;
	private View emptyUsableView;
	private View dividerLine;

	/**
	 * Page type codes handed to UseCouponAdapter; they match the pager indexes, disabled 1 and
	 * usable 0.
	 */
	private final int typeDisabled = 1;
	private final int typeUsable = 0;
	/**
	 * Divisor in response: loading is dismissed only when an even number of list responses has
	 * arrived, so a pair of list requests is waited out.
	 */
	private final int tabCount = 2;
	private final int defaultTab = 1;
	private TextView disabledTab;
	private TextView usableTab;
	private RelativeLayout submitLayout;
	/**
	 * Counts list responses of either kind; the submit response leaves it unchanged.
	 */
	private int responseCount = 0;
	/**
	 * Set by the usable-list response; selectUsableTab shows the hint and submit bar only when
	 * true.
	 */
	private boolean hasUsableCoupons = false;

	// 刷新使用情况
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 0 removes the coupon keyed by arg1 and what 1 adds or replaces it with the
			// amount in obj; both rebuild the summary. Replacing an existing key keeps its
			// original place in the text.
			if (msg.what == 0) {
				// 删除一个
				if (selectedCoupons.containsKey(msg.arg1)) {
					selectedCoupons.remove(msg.arg1);
				}
				String message = buildSelectionText();
				couponAmountText.setText(message);
			} else if (1 == msg.what) {
				selectedCoupons.put(msg.arg1, (String) msg.obj);
				String message = buildSelectionText();
				couponAmountText.setText(message);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Code from the "MEMC_CODE" extra; only the usable-list request sends it as memc_code. Stays
	 * empty when the extra is absent.
	 */
	private String memcCode = "";
	private boolean selectionChanged;
	/**
	 * Comma-joined codes built by submitCoupons; the success response copies it into the returned
	 * bean.
	 */
	private StringBuffer selectedCodes;
	/**
	 * Set after AddCouponAct returns OK; from then on Back submits an empty selection before
	 * leaving instead of just finishing.
	 */
	private boolean returnedFromAdd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.use_coupon_act);
		couponRequester = new CouponApi(this);
		setupActivity(true);
		selectedCoupons = new LinkedHashMap<Integer, String>();
		resetState();
		initViews();
		// Runs after initViews because resetSelection writes couponAmountText and the list
		// responses touch the list views.
		readIntentData();
	}

	/**
	 * Joins each selected amount as "已选择" + RMB_SYMBOL + amount, separated by commas with the
	 * trailing comma dropped; amounts "10" then "20" give two such entries with one comma between.
	 * With nothing selected it returns the 请选择优惠券 prompt.
	 */
	private String buildSelectionText() {
		StringBuffer message = new StringBuffer();
		for (Integer key : selectedCoupons.keySet()) {
			message.append("已选择" + AppConstants.RMB_SYMBOL + selectedCoupons.get(key) + ",");
		}
		if (message.length() > 0) {
			message.deleteCharAt(message.length() - 1);
		} else {
			message.append("请选择优惠券");
		}
		return message.toString();
	}

	private void readIntentData() {
		Bundle extras = getIntent().getExtras();
		// With no bean nothing is summed and no coupon lists are requested.
		ShoppingCarOrderBean orderBean = (ShoppingCarOrderBean) extras.getSerializable("bean");
		if (null != extras.getString("MEMC_CODE")) {
			memcCode = extras.getString("MEMC_CODE");
		}
		if (orderBean != null) {
			shoppingCars = orderBean.getProducts();
			for (ShoppingCarBean bean : shoppingCars) {
				// Float.parseFloat and Integer.valueOf throw on a malformed price or quantity
				// string.
				float price = Float.parseFloat(bean.getPrice());
				totalPrice += (price * Integer.valueOf(bean.getQuantity()));
			}

			// Clears any selection and requests both coupon lists for the cart just read.
			resetSelection();

		}
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.tv_head_title);
		title.setText("使用优惠券");

		hintLayout = (LinearLayout) findViewById(R.id.ll_hint);
		Button couponConfirm = (Button) findViewById(R.id.btn_coupon_confirm);
		disabledTab = (TextView) findViewById(R.id.tv_coupon_disabled);
		usableTab = (TextView) findViewById(R.id.tv_coupon_usable);
		Button rightButton = (Button) findViewById(R.id.tv_right_button);
		ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);
		couponAmountText = (MoneyTextView) findViewById(R.id.mt_coupon_num);
		submitLayout = (RelativeLayout) findViewById(R.id.rl_submit);
		useHintText = (TextView) findViewById(R.id.tv_use_hide);
		dividerLine = findViewById(R.id.v_line);

		// Must run before the adapter is built, since it fills pages.
		initPages();

		couponPager = (NoScrollViewPage) findViewById(R.id.vp_coupon);
		MyCouponPagerAdapter adapter = new MyCouponPagerAdapter(this, pages);
		couponPager.setAdapter(adapter);

		couponConfirm.setOnClickListener(this);

		backButton.setOnClickListener(this);
		disabledTab.setOnClickListener(this);
		usableTab.setOnClickListener(this);
		rightButton.setText("添加");
		rightButton.setOnClickListener(this);
	}

	private void initPages() {
		View disabledView = View.inflate(this, R.layout.use_coupon_list, null);
		View usableView = View.inflate(this, R.layout.use_coupon_list, null);
		// Both pages come from the same layout, so each empty-state view is found by a different
		// id inside its own page.
		emptyDisabledView = disabledView.findViewById(R.id.ll_coupon_disabled_zero);
		emptyUsableView = usableView.findViewById(R.id.ll_coupon_enable_zero);

		pages.add(usableView);
		pages.add(disabledView);

		disabledList = (ListView) disabledView.findViewById(R.id.lv_coupon);

		usableList = (ListView) usableView.findViewById(R.id.lv_coupon);
	}

	private void showDisabledCoupons() {
		// A new adapter is built on each response, with the page type and the order total.
		UseCouponAdapter adapter = new UseCouponAdapter(this, typeDisabled, disabledCoupons, totalPrice);
		disabledList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void showUsableCoupons() {
		UseCouponAdapter adapter = new UseCouponAdapter(this, typeUsable, usableCoupons, totalPrice);
		usableList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.ib_back:
			// Same handling as the hardware Back key in onKeyDown.
			if (returnedFromAdd) {
				submitCoupons(false);
			} else {
				finish();
			}
			break;
		case R.id.tv_right_button:
			Intent intent = new Intent(this, AddCouponAct.class);
			Bundle bundle = new Bundle();
			// Forwards the same order bean; request code 0 is what onActivityResult checks.
			bundle.putSerializable("bean", getIntent().getExtras().getSerializable("bean"));
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_coupon_confirm:
			boolean submit = false;
			for (UseCouponBean coupon : usableCoupons.getCoups()) {
				if (TextUtils.equals(coupon.getIsSelect(), "true")) {
					submit = true;
					break;
				}
			}
			// Submits whether or not any coupon is marked selected; with none, memc_code goes out
			// empty.
			submitCoupons(true);
			break;
		case R.id.tv_coupon_disabled:
			selectDisabledTab(v);
			break;
		case R.id.tv_coupon_usable:
			selectUsableTab(v);
			break;
		default:
			break;
		}
	}

	private void selectDisabledTab(View v) {
		hintLayout.setVisibility(View.GONE);
		submitLayout.setVisibility(View.GONE);
		// Disabling the clicked tab marks it as current and stops a second click; the other tab is
		// re-enabled.
		v.setEnabled(false);
		usableTab.setEnabled(true);
		couponPager.setCurrentItem(1);
	}

	private void selectUsableTab(View v) {
		// With no usable coupons the hint and submit bar stay as the list response left them.
		if (hasUsableCoupons) {
			hintLayout.setVisibility(View.VISIBLE);
			submitLayout.setVisibility(View.VISIBLE);
		}
		v.setEnabled(false);
		disabledTab.setEnabled(true);
		couponPager.setCurrentItem(0);
	}

	@Override
	protected void loadMore() {
		super.loadMore();
		// Reloads the list of the page on show: index 0 usable, otherwise disabled.
		if (couponPager.getCurrentItem() == 0) {
			loadUsableCoupons();
		} else {
			loadDisabledCoupons();
		}
	}

	@Override
	public void initFooterView() {

		// Adds one footer per list, only if that list has none yet; when both are added, the
		// shared footer fields end up referring to the usable list's footer.
		if (disabledList.getFooterViewsCount() == 0) {
			footerView = View.inflate(context, R.layout.pull_refresh_footer, null);
			footerProgress = (ProgressBar) footerView.findViewById(R.id.pb_footerview);
			footerText = (TextView) footerView.findViewById(R.id.tv_footerview);
			disabledList.addFooterView(footerView);
		}

		if (usableList.getFooterViewsCount() == 0) {
			footerView = View.inflate(context, R.layout.pull_refresh_footer, null);
			footerProgress = (ProgressBar) footerView.findViewById(R.id.pb_footerview);
			footerText = (TextView) footerView.findViewById(R.id.tv_footerview);
			usableList.addFooterView(footerView);
		}

	}

	@Override
	public void response(ResponseMessage msg) {
		super.response(msg);
		// Branches on the action tag that was passed with the request.
		if ("get_usablecoupon_list".equals(msg.getAction())) {
			if ("1".equals(msg.getCode())) {
				usableCoupons = (CouponListBean) msg.getData();
				if (usableCoupons != null) {
					// Hint shows the per-order limit and the cap on 满减 coupons from the response.
					useHintText.setText("每个订单最多可使用" + usableCoupons.getOrderLimit() + "张优惠券，其中满减券限用" + usableCoupons.getMjSize() + "张");
				}
				// A null list, null coups or empty coups all show the empty page and hide the
				// submit bar, divider and hint.
				if (usableCoupons == null || usableCoupons.getCoups() == null || usableCoupons.getCoups().size() <= 0) {
					hasUsableCoupons = false;
					emptyUsableView.setVisibility(View.VISIBLE);
					submitLayout.setVisibility(View.GONE);
					dividerLine.setVisibility(View.GONE);
					hintLayout.setVisibility(View.GONE);
				} else {
					hasUsableCoupons = true;
					emptyUsableView.setVisibility(View.GONE);
					submitLayout.setVisibility(View.VISIBLE);
					dividerLine.setVisibility(View.VISIBLE);
					showUsableCoupons();
					hintLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// A failed usable request is handled like an empty list, except that the hint
				// layout keeps its current visibility.
				hasUsableCoupons = false;
				emptyUsableView.setVisibility(View.VISIBLE);
				submitLayout.setVisibility(View.GONE);
				dividerLine.setVisibility(View.GONE);
			}
			responseCount++;
		} else if ("get_disabled_coupon_list".equals(msg.getAction())) {
			if ("1".equals(msg.getCode())) {
				disabledCoupons = (CouponListBean) msg.getData();
				if (disabledCoupons == null || disabledCoupons.getCoups() == null || disabledCoupons.getCoups().size() <= 0) {
					emptyDisabledView.setVisibility(View.VISIBLE);
				} else {
					emptyDisabledView.setVisibility(View.GONE);
					showDisabledCoupons();
				}
			} else {
				emptyDisabledView.setVisibility(View.VISIBLE);
			}
			responseCount++;
		} else if ("usecoupon_subimt".equals(msg.getAction())) {
			if ("1".equals(msg.getCode())) {

				// 优惠券提交成功
				AmountBean bean = (AmountBean) msg.getData();
				// 返回当前使用的优惠券数量
				if (usableCoupons.getCoups() != null) {
					// Set to the size of the whole usable list, the same figure submitCoupons sent
					// as cps_totalAmount.
					bean.setCps_totalAmount("" + usableCoupons.getCoups().size());
				}
				// selectedCodes holds the codes submitCoupons sent.
				bean.setMemc_code(selectedCodes.toString());
				// The AmountBean goes back to the caller under "bean" with RESULT_OK.
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("bean", bean);
				intent.putExtras(bundle);
				setResult(Activity.RESULT_OK, intent);
				this.finish();
			} else if ("-3".equals(msg.getCode())) {

				// For code -3, the first coupon whose use_flag is "2", "23" or "0" shows its
				// description, if it has one, and both lists are reloaded.
				List<CouponBean> usingAmounts = ((AmountBean) msg.getData()).getCoupons();
				if (null != usingAmounts && usingAmounts.size() > 0) {
					for (int i = 0; i < usingAmounts.size(); i++) {
						if ("2".equals(usingAmounts.get(i).getUse_flag()) || "23".equals(usingAmounts.get(i).getUse_flag())
								|| "0".equals(usingAmounts.get(i).getUse_flag())) {
							if (!TextUtils.isEmpty(usingAmounts.get(i).getUse_falg_desc())) {
								showToast(usingAmounts.get(i).getUse_falg_desc(), false);
							}
							resetSelection();
							// Returning skips the dismissLoading check below; the two reload
							// responses add 2 to responseCount, keeping it even, so loading is
							// dismissed once both arrive.
							return;
						}
					}
				}
			} else if (msg.message != null) {
				// Other codes only toast the server message and leave the page open.
				Toast.makeText(this, msg.message, Toast.LENGTH_SHORT).show();
			}
		}
		// Example: after the first list response the count is 1 and loading stays; after the
		// second it is 2 and loading is dismissed. Submit responses leave the count as is, so they
		// dismiss whenever it is even.
		if (responseCount % tabCount == 0) {
			dismissLoading();
		}
	}

	protected void initRefreshView(PullToRefreshView refreshView) {
		// Turns off the header, makes a footer pull disable both header and footer, then turns the
		// header back on with a listener that does nothing.
		refreshView.disableHeader();
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				view.disableHeader();
				view.disableFooter();
			}
		});
		refreshView.enableHeader();
		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Clears picks and the summary, then requests both lists; each response adds one to
	 * responseCount.
	 */
	private void resetSelection() {
		selectedCoupons.clear();
		couponAmountText.setText("请选择优惠券");
		loadDisabledCoupons();
		loadUsableCoupons();
	}

	private void loadDisabledCoupons() {
		// Builds productList as one JSON object per cart product with product_id, product_price,
		// product_count and goods_id. Differs from loadUsableCoupons only in MainType, an empty
		// memc_code and the action tag.
		Map<String, String> params = new HashMap<String, String>();
		params.put("MainType", "2");
		params.put("member_id", getUserInfo().getMember_id());
		params.put("memc_code", "");
		JSONArray products = new JSONArray();
		for (ShoppingCarBean bean : shoppingCars) {
			String id = bean.getProduct_id();
			String amount = bean.getQuantity();
			String price = bean.getPrice();
			String gid = bean.getGoods_id();
			JSONObject productOne = new JSONObject();
			try {
				productOne.put("product_id", id);
				productOne.put("product_price", price);
				productOne.put("product_count", amount);
				productOne.put("goods_id", gid);
				// If a put throws, this product is left out of the array and the loop goes on.
				products.put(productOne);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.put("productList", products.toString());
		couponRequester.fetchUsedCoupons(params, "get_disabled_coupon_list");

	}

	private void loadUsableCoupons() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("MainType", "1");
		params.put("member_id", getUserInfo().getMember_id());
		// Carries the code from the MEMC_CODE extra, empty if none was given.
		params.put("memc_code", memcCode);
		JSONArray products = new JSONArray();
		for (ShoppingCarBean bean : shoppingCars) {
			String id = bean.getProduct_id();
			String amount = bean.getQuantity();
			String price = bean.getPrice();
			String gid = bean.getGoods_id();
			JSONObject productOne = new JSONObject();
			try {
				productOne.put("product_id", id);
				productOne.put("product_price", price);
				productOne.put("product_count", amount);
				productOne.put("goods_id", gid);
				products.put(productOne);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		params.put("productList", products.toString());
		couponRequester.fetchUsedCoupons(params, "get_usablecoupon_list");
	}

	/**
	 * goBack is true for the confirm button; false is Back after AddCouponAct, which sends no
	 * codes.
	 */
	private void submitCoupons(boolean goBack) {
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("member_id", getUserInfo().getMember_id());

		// Count of all usable coupons, selected or not.
		params.put("cps_totalAmount", "" + usableCoupons.getCoups().size());// 优惠券总数量
		selectedCodes = new StringBuffer();
		// Example: coupons with codes A and B marked "true" give "A,B"; only an isSelect equal to
		// "true" counts.
		for (UseCouponBean bean : usableCoupons.getCoups()) {
			if (TextUtils.equals(bean.getIsSelect(), "true")) {

				String code = bean.getMemc_code();
				if (selectedCodes.length() == 0) {
					selectedCodes.append(code);
				} else {
					selectedCodes.append("," + code);
				}
			}
		}
		// Nothing selected, or a back-key submit, sends an empty memc_code, and the result then
		// reports no codes.
		if (selectedCodes.length() == 0 || !goBack) {
			params.put("memc_code", "");
			selectedCodes.setLength(0);
		} else {
			params.put("memc_code", selectedCodes.toString());
		}
		// The reply reaches response under "usecoupon_subimt".
		CouponApi.fetchUsedAmount(params, "usecoupon_subimt");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful return from the add screen (request code 0) is handled; "choice"
		// defaults to true, which opens the usable tab.
		if (requestCode == 0 && Activity.RESULT_OK == resultCode) {
			if (data.getBooleanExtra("choice", true)) {
				selectUsableTab(usableTab);
			} else {
				selectDisabledTab(disabledTab);
			}
			// Reloads both lists so that a newly added coupon shows.
			resetState();
			resetSelection();
			returnedFromAdd = true;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first Back event is handled here; repeats from a held key go to the default
		// handling. Returning true consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			if (returnedFromAdd) {
				submitCoupons(false);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
