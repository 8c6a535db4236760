/*
 * Lets the user bind a coupon code against the products of an order that the caller passes in the
 * intent under "bean". The bind button sends the member id, the code and a JSON list of the
 * order's products. response maps the server's info code to a RESULT_OK carrying a "choice" flag
 * for the caller, or shows the server's description and keeps the screen open.
 */
package com.zalderel.hcz.activity;

import app.api.CouponApi;

import app.common.LogUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.AddCouponBean;
import com.zalderel.hcz.bean.ShoppingCarBean;
import com.zalderel.hcz.bean.ShoppingCarOrderBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCouponAct extends BaseAct implements View.OnClickListener {
	private ImageButton backButton;

	private Button bindButton;
	private EditText couponInput;
	private String couponNumber;

	/**
	 * Products of the order taken from the launching intent; stays null when the extra holds no
	 * order, and requestAddCoupon iterates it.
	 */
	private List<ShoppingCarBean> products;

	@SuppressLint("UseSparseArrays")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_coupon_activity);

		// 获取传递到本Activity的参数
		loadOrderProducts();

		backButton = (ImageButton) findViewById(R.id.ib_find_back);
		backButton.setOnClickListener(this);

		couponInput = (EditText) findViewById(R.id.et_input_con_number);
		bindButton = (Button) findViewById(R.id.bt_bind_con);
		bindButton.setOnClickListener(this);
		setupActivity(false);
	}

	/**
	 * 加载订单商品
	 */
	private void loadOrderProducts() {
		Bundle map = getIntent().getExtras();
		// The caller must supply extras with a ShoppingCarOrderBean under the key "bean".
		ShoppingCarOrderBean order = (ShoppingCarOrderBean) map.getSerializable("bean");

		if (order != null) {
			products = order.getProducts();
		}
	}


	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.ib_find_back:
			finish();
			break;
		case R.id.bt_bind_con:
			// 获取输入的优惠券号
			couponNumber = couponInput.getText().toString().trim();
			if (TextUtils.isEmpty(couponNumber)) {
				showToast("请输入优惠券号", false);
			} else {
				// 访问服务端
				requestAddCoupon();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加优惠券
	 */
	public void requestAddCoupon() {
		showLoading();
		// 组装参数列表
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("member_id", getUserInfo().getMember_id());
		map.put("memc_code", couponNumber);

		// Each product becomes one object whose keys rename the bean fields: price becomes
		// product_price and quantity becomes product_count. A JSONException drops only that
		// product, and the rest are still sent.
		JSONArray jsonArr = new JSONArray();
		for (ShoppingCarBean p : products) {
			String product_id = p.getProduct_id();
			String quantity = p.getQuantity();
			String price = p.getPrice();
			String goods_id = p.getGoods_id();
			JSONObject json = new JSONObject();
			try {
				json.put("product_id", product_id);
				json.put("product_price", price);
				json.put("product_count", quantity);
				json.put("goods_id", goods_id);
				jsonArr.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The whole array is sent as one string parameter rather than as separate form fields.
		map.put("productList", jsonArr.toString());
		requestTags.add("add_coupon");
		CouponApi couponApi = new CouponApi(this);
		couponApi.addCoupons(map, "add_coupon");
	}

	@Override
	public void response(ResponseMessage msg) {
		// Unlike the other screens' handlers, this one lets the base response run first.
		super.response(msg);
		dismissLoading();
		if ("add_coupon".equals(msg.action)) {
			if ("1".equals(msg.getCode())) {
				AddCouponBean bean = (AddCouponBean) msg.getData();
				if (bean != null) {
					String infoCode = bean.getCode();
					Intent intent = new Intent();
					// Info codes "24" and "1" both close the screen with RESULT_OK and differ only
					// in the "choice" extra (false and true). Any other info code keeps the screen
					// open and shows the server's description.
					if ("24".equals(infoCode)) {
						intent.putExtra("choice", false);
						setResult(RESULT_OK, intent);
						showToast(bean.getDes(), true);
						finish();
					} else if ("1".equals(infoCode)) {
						intent.putExtra("choice", true);
						setResult(RESULT_OK, intent);
						showToast(bean.getDes(), true);
						finish();
					} else {
						showToast(bean.getDes(), false);
					}

					LogUtils.info("code", bean.getCode());
				}
			} else { // 失败
				// An outer code other than "1" shows the server message in a long toast and leaves
				// the screen open.
				Toast.makeText(this, msg.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

}
