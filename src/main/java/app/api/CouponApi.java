/*
 * Coupon calls against the cart and coupon endpoints, each returning a ResponseMessage tagged with
 * the caller's tag. addCoupons and addUsedCoupons report to the listener passed to the
 * constructor; fetchUsedCoupons and the static fetchUsedAmount report to the inherited
 * responseListener. The reply's "flag" decides the code, and on success the "msg" JSON becomes a
 * CouponListBean, an AddCouponBean or an AmountBean. fetchUsedAmount also treats flag "-3" as its
 * own outcome that still carries an AmountBean.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.AddCouponBean;
import com.zalderel.hcz.bean.AmountBean;
import com.zalderel.hcz.bean.CouponListBean;

import app.common.JsonUtils;
import app.common.LogUtils;

import java.util.Map;

public class CouponApi extends ApiClient {

	/**
	 * Per instance, so the two methods that use it need a CouponApi built with the right listener.
	 */
	private ResponseListener callback = null;

	public CouponApi(ResponseListener callback) {
		this.callback = callback;
	}

	public void fetchUsedCoupons(Map<String, String> params, String tag) {
		final ResponseMessage response = new ResponseMessage();
		response.action = tag;
		requestStringWithParams("services/cart/getUsedCoupons", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String responseString) {
						String flag = JsonUtils.getString(responseString, "flag");
						// Logs the raw reply before the flag is checked, so failed replies are
						// logged too.
						LogUtils.info("getUsedCoupons", responseString);
						if ("1".equals(flag)) {
							LogUtils.info("getUsedCoupons", "iiiiiiiiiiiiiiiiii");
							String jsonString = JsonUtils.getString(responseString, "msg");
							response.code = "1";
							Gson gson = new Gson();
							CouponListBean bean = gson.fromJson(jsonString, CouponListBean.class);
							response.data = bean;

						} else {
							// No error text is copied on this path, so message stays unset when
							// the lookup fails.
							response.code = "0";
						}
						responseListener.response(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						response.code = "0";
						responseListener.response(response);

					}
				});
	}

	public void addCoupons(Map<String, String> params, String tag) {
		final ResponseMessage response = new ResponseMessage();
		response.action = tag;
		requestStringWithParams("services/coupons/addCoupons", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String responseString) {
						String flag = JsonUtils.getString(responseString, "flag");
						LogUtils.info("addCoupons", responseString);
						if ("1".equals(flag)) {
							response.code = "1";
							String jsonString = JsonUtils.getString(responseString, "msg");
							response.data = JsonUtils.fromJson(jsonString, AddCouponBean.class);

						} else {
							response.code = "0";
							response.message = JsonUtils.getString(responseString, "error");
						}

						callback.response(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						response.code = "0";
						callback.response(response);

					}
				});
	}

	public void addUsedCoupons(Map<String, String> params, String tag) {
		final ResponseMessage response = new ResponseMessage();
		response.action = tag;
		requestStringWithParams("services/coupons/addUsedCoupons", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String responseString) {
						String flag = JsonUtils.getString(responseString, "flag");
						// Logs under the same "addCoupons" tag as addCoupons, so entries from the
						// two calls share one log label.
						LogUtils.info("addCoupons", responseString);
						if ("1".equals(flag)) {
							response.code = "1";
							String jsonString = JsonUtils.getString(responseString, "msg");
							response.data = JsonUtils.fromJson(jsonString, AddCouponBean.class);

						} else {
							response.code = "0";
							response.message = JsonUtils.getString(responseString, "error");
						}

						callback.response(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						response.code = "0";
						callback.response(response);
					}
				});
	}

	public static void fetchUsedAmount(Map<String, String> params, String tag) {
		final ResponseMessage response = new ResponseMessage();
		response.action = tag;
		requestStringWithParams("services/cart/usedCoupons", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String responseString) {
						String flag = JsonUtils.getString(responseString, "flag");
						LogUtils.info("usedCoupons", responseString);
						if ("1".equals(flag)) {
							response.code = "1";
							String jsonString = JsonUtils.getString(responseString, "msg");

							AmountBean arrayBean = JsonUtils.fromJson(jsonString, AmountBean.class);
							// The parsed bean is read at once, so if fromJson returns null this
							// call throws inside the listener and no response is delivered.
							LogUtils.info("cop_money", arrayBean.getCop_money() + ">>>>>>>>>");

							response.data = arrayBean;
						} else if ("-3".equals(flag)) {
							response.code = "-3";
							String jsonString = JsonUtils.getString(responseString, "msg");

							AmountBean arrayBean = JsonUtils.fromJson(jsonString, AmountBean.class);
							response.data = arrayBean;
						} else {
							response.code = "0";
							response.message = JsonUtils.getString(responseString, "error");
						}
						responseListener.response(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						response.code = "0";
						responseListener.response(response);

					}
				});
	}

}
