/*
 * Wraps the coupon endpoints. getCouponsList and addCoupons are instance methods that report to
 * the listener given to the constructor. usedCoupons is static and reports to the inherited
 * responseListener, so a screen using both must listen in both places. Each call makes one
 * ResponseMessage tagged with the caller's tag and picks its code from the reply's "flag". It
 * parses "msg" into beans on success and reports once, from either the reply callback or the
 * network-error callback.
 */
package app.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.AddCouponBean;
import com.zalderel.hcz.bean.AmountBean;
import com.zalderel.hcz.bean.CouponBean;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import app.common.JsonUtils;
import app.common.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的优惠券
 * */
public class MyCouponApi extends ApiClient {
	/**
	 * Receives the results of the instance methods only. The static usedCoupons reports through
	 * the inherited responseListener instead.
	 */
	protected ResponseListener listener = null;

	/**
	 * The listener must be set before any reply arrives, since both callbacks call it without a
	 * null check.
	 */
	public MyCouponApi(ResponseListener listener) {
		this.listener = listener;
	}

	/**
	 * 获取优惠券列表
	 * */
	public void getCouponsList(final Map<String, String> params, final String tag, final String coupons_status) {
		// Fetches the coupons for one status. coupons_status is echoed back in result.extra so the
		// caller can tell which list this reply belongs to.
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams("services/coupons/getCouponsList", params, tag, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// The raw reply is logged under the method's name before any parsing.
				LogUtils.info("getCouponsList", response);
				String flag = JsonUtils.getString(response, "flag");
				if ("1".equals(flag)) {
					result.code = "1";
					List<CouponBean> coupons = new ArrayList<CouponBean>();
					String msg = JsonUtils.getString(response, "msg");
					// An empty or missing msg leaves an empty list here, never null.
					if (!TextUtils.isEmpty(msg)) {
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<CouponBean>>() {
						}.getType();
						if (gson instanceof Gson) {
							coupons = NBSGsonInstrumentation.fromJson(gson, msg, type);
						} else {
							coupons = gson.fromJson(msg, type);
						}
					}
					result.data = coupons;
					result.extra = coupons_status;
				} else {
					result.code = "0";
					result.message = JsonUtils.getString(response, "error");
					// The status is echoed on a server failure too, so the caller can tell which
					// list failed.
					result.extra = coupons_status;
				}

				listener.response(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error, extra and message stay unset, so only action identifies the
				// request.
				result.code = "0";
				listener.response(result);

			}
		});
	}

	/**
	 * 添加优惠券
	 * */
	public void addCoupons(final Map<String, String> params, final String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams("services/coupons/addCoupons", params, tag, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtils.info("addCoupons", response);
				// A missing flag comes back as null and so falls to the failure branch, like any
				// value other than "1".
				String flag = JsonUtils.getString(response, "flag");
				if ("1".equals(flag)) {
					result.code = "1";
					AddCouponBean bean = new AddCouponBean();
					String msg = JsonUtils.getString(response, "msg");
					// An empty msg leaves a default AddCouponBean rather than null.
					if (!TextUtils.isEmpty(msg)) {
						Gson gson = new Gson();
						if (gson instanceof Gson) {
							// Here msg is parsed as a single object, not a list.
							bean = NBSGsonInstrumentation.fromJson(gson, msg, AddCouponBean.class);
						} else {
							bean = gson.fromJson(msg, AddCouponBean.class);
						}
					}
					result.data = bean;
				} else {
					result.code = "0";
					result.message = JsonUtils.getString(response, "error");
				}
				listener.response(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				result.code = "0";
				listener.response(result);
			}
		});
	}

	/**
	 * Uses the same endpoint as OrderApi.getUsedCoupons. Code "-3" is a second outcome that still
	 * carries an AmountBean parsed from msg. Any other flag is a failure with code "0".
	 */
	public static void usedCoupons(final Map<String, String> params, final String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams("services/cart/usedCoupons", params, tag, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				if ("1".equals(flag)) {
					result.code = "1";
					String msg = JsonUtils.getString(response, "msg");
					// JsonUtils.fromJson returns null for a missing or unparseable msg. So data
					// can be null even with code "1" or "-3"; unlike the instance methods, no
					// empty default is put in its place.
					AmountBean amountbean = JsonUtils.fromJson(msg, AmountBean.class);
					result.data = amountbean;
				} else if ("-3".equals(flag)) {
					// The code is "-3", not "0", so a caller that tests only for "1" treats this
					// reply as a failure while data still holds the amount.
					result.code = "-3";
					String msg = JsonUtils.getString(response, "msg");
					AmountBean amountbean = JsonUtils.fromJson(msg, AmountBean.class);
					result.data = amountbean;
				} else {
					result.code = "0";
					result.message = JsonUtils.getString(response, "error");

				}
				// Goes to the static responseListener, not the listener field, because a static
				// method has no instance.
				responseListener.response(result);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors report code "0" with no message.
				result.code = "0";
				responseListener.response(result);

			}
		});
	}

}
