/*
 * Wraps the order, payment and coupon service calls. Each public method posts the caller's params
 * to one fixed service path and, when the reply arrives, fills a fresh ResponseMessage and passes
 * it to the inherited responseListener. Replies are read by their "flag" field: "1" means success,
 * usually with a payload decoded from "msg"; "-3" (in saveOrder and getUsedCoupons only) means an
 * amount result; anything else becomes code "0" with the "error" text. A Volley transport error
 * always yields code "0" without a message. applyCoupons and applyCouponsLegacy simply delegate to
 * getUsedCoupons.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.AmountBean;
import com.zalderel.hcz.bean.OrderPayBean;
import com.zalderel.hcz.bean.OrdersBean;
import com.zalderel.hcz.bean.OrdersDetailBean;
import com.zalderel.hcz.bean.OrdersTractBean;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import app.common.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extends ApiClient only to use its static requestStringWithParams and responseListener; it keeps
 * no state of its own.
 */
public class OrderApi extends ApiClient {

	/**
	 * 保存订单
	 * 
	 * @param params
	 * @param tag
	 */
	public static void saveOrder(final Map<String, String> params, final String tag) {
		// Both anonymous listeners capture a new result made for each call, so overlapping
		// requests do not overwrite each other's result.
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		// tag is passed with the request and is also kept as result.action, so the listener can
		// match the reply to this call.
		requestStringWithParams("services/order/saveOrder", params, tag, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The flag is read from the raw reply text; a reply without it matches none of the
				// branches below and ends in code "0".
				String flag = JsonUtils.getString(response, "flag");
				// There are three outcomes. "1" decodes msg as an OrderPayBean. "-3" decodes msg
				// as an AmountBean and keeps "-3" as the code, so the caller can tell the two
				// payloads apart. Any other flag, including a missing one, becomes code "0".
				if ("1".equals(flag)) {
					result.code = "1";
					String msg = JsonUtils.getString(response, "msg");
					OrderPayBean orderpaybean = JsonUtils.fromJson(msg, OrderPayBean.class);
					result.data = orderpaybean;
				} else if ("-3".equals(flag)) {
					result.code = "-3";
					String msg = JsonUtils.getString(response, "msg");
					AmountBean amountbean = JsonUtils.fromJson(msg, AmountBean.class);
					result.data = amountbean;
				} else {
					result.code = "0";
					result.message = JsonUtils.getString(response, "error");

				}
				// Every branch ends here, so the listener is called exactly once per successful
				// HTTP reply.
				responseListener.response(result);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the code is set; message keeps whatever value a new ResponseMessage starts
				// with.
				result.code = "0";
				responseListener.response(result);

			}
		});
	}

	/**
	 * 查询订单状态
	 * 
	 * @param params
	 * @param tag
	 */
	public static void queryOrderStatus(final Map<String, String> params, final String tag) {
		// Returns the order's payment status as text in message rather than in data.
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams("services/kqpay/queryOrderStatus", params, tag, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				if ("1".equals(flag)) {
					result.code = "1";
					// On success the text still comes from the "error" key, not "msg", and is
					// placed in message; data stays unset.
					String msg = JsonUtils.getString(response, "error");
					result.message = msg;
				} else {
					result.code = "0";
					result.message = JsonUtils.getString(response, "error");

				}
				responseListener.response(result);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				result.code = "0";
				responseListener.response(result);

			}
		});
	}

	/**
	 * Posts params to the UnionPay signing path and returns the "tn" value from the reply.
	 */
	public static void signUnionPayApp(final Map<String, String> params, final String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams("services/unionpay/signUnionPayApp", params, tag, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				if ("1".equals(flag)) {
					result.code = "1";
					String msg = JsonUtils.getString(response, "msg");
					// msg is itself parsed as JSON and only its "tn" value is kept, so data is a
					// String here rather than a bean.
					result.data = JsonUtils.getString(msg, "tn");
				} else {
					result.code = "0";
					result.message = JsonUtils.getString(response, "error");

				}
				responseListener.response(result);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request yields no "tn", so data stays unset.
				result.code = "0";
				responseListener.response(result);

			}
		});
	}

    /**
     * 保存订单
     *
     * @param params
     * @param tag
     */
    public static void saveAppOrder(final Map<String, String> params, final String tag) {
        final ResponseMessage result = new ResponseMessage();
        result.action = tag;
        // Reply handling matches saveOrder except that there is no "-3" branch; such a flag falls
        // into code "0".
        requestStringWithParams("services/order/saveAppOrder", params, tag, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String flag = JsonUtils.getString(response, "flag");
                if ("1".equals(flag)) {
                    result.code = "1";
                    String msg = JsonUtils.getString(response, "msg");
                    OrderPayBean orderpaybean = JsonUtils.fromJson(msg, OrderPayBean.class);
                    result.data = orderpaybean;
                } else {
                    result.code = "0";
                    result.message = JsonUtils.getString(response, "error");

                }
                responseListener.response(result);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                result.code = "0";
                responseListener.response(result);

            }
        });
    }

    /**
     * 获取订单列表
     *
     * @param params
     * @param tag
     */
    public static void getOrderList(final Map<String, String> params, final String tag) {
        final ResponseMessage result = new ResponseMessage();
        result.action = tag;
        // Paging or filter values, if any, travel only in params; this method adds nothing to
        // them.
        requestStringWithParams("services/order/getOrderList", params, tag, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String flag = JsonUtils.getString(response, "flag");
                if ("1".equals(flag)) {
                    result.code = "1";
                    String msg = JsonUtils.getString(response, "msg");
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic type
                    // ArrayList<OrdersBean>, so the JSON array is decoded into typed OrdersBean
                    // objects rather than erased maps.
                    Type type = new TypeToken<ArrayList<OrdersBean>>() {
                    }.getType();
                    List<OrdersBean> data = null;
                    if (gson instanceof Gson) {
                        data = NBSGsonInstrumentation.fromJson(gson, msg, type);
                    } else {
                        data = gson.fromJson(msg, type);
                    }
                    // Callers should cast data to List<OrdersBean> for this tag.
                    result.data = data;
                } else {
                    result.code = "0";
                    result.message = JsonUtils.getString(response, "error");

                }
                responseListener.response(result);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // An error leaves data unset, so callers must not assume a list is present when
                // code is "0".
                result.code = "0";
                responseListener.response(result);

            }
        });
    }

    /**
     * 获取物流信息
     *
     * @param params
     * @param tag
     */
    public static void getOrderExp(final Map<String, String> params, final String tag) {
        final ResponseMessage result = new ResponseMessage();
        result.action = tag;
        requestStringWithParams("services/order/getOrderExp", params, tag, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String flag = JsonUtils.getString(response, "flag");
                if ("1".equals(flag)) {
                    result.code = "1";
                    String msg = JsonUtils.getString(response, "msg");
                    // msg is decoded into a single OrdersTractBean, not a list.
                    OrdersTractBean bean = JsonUtils.fromJson(msg, OrdersTractBean.class);
                    result.data = bean;
                } else {
                    result.code = "0";
                    result.message = JsonUtils.getString(response, "error");

                }
                responseListener.response(result);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                result.code = "0";
                responseListener.response(result);

            }
        });
    }

    /**
     * 取消订单
     *
     * @param params
     * @param tag
     */
    public static void cancelOrder(final Map<String, String> params, final String tag) {
        // Sends a cancel request for the order named in params.
        final ResponseMessage result = new ResponseMessage();
        result.action = tag;
        requestStringWithParams("services/order/cancelOrder", params, tag, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String flag = JsonUtils.getString(response, "flag");
                if ("1".equals(flag)) {
                    // A successful cancellation carries no payload; code "1" alone tells the
                    // caller it worked.
                    result.code = "1";

                } else {
                    // The failure text comes from the reply's "error" field and may be absent.
                    result.code = "0";
                    result.message = JsonUtils.getString(response, "error");

                }
                responseListener.response(result);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                result.code = "0";
                responseListener.response(result);

            }
        });
    }

    /**
     * 订单详情
     *
     * @param params
     * @param tag
     */
    public static void getOrderDetail(final Map<String, String> params, final String tag) {
        final ResponseMessage result = new ResponseMessage();
        result.action = tag;
        requestStringWithParams("services/order/getOrderDetail", params, tag, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                String flag = JsonUtils.getString(response, "flag");
                if ("1".equals(flag)) {
                    result.code = "1";
                    String msg = JsonUtils.getString(response, "msg");
                    // The detail reply is a single object decoded as OrdersDetailBean.
                    OrdersDetailBean bean = JsonUtils.fromJson(msg, OrdersDetailBean.class);
                    result.data = bean;
                } else {
                    result.code = "0";
                    result.message = JsonUtils.getString(response, "error");

                }
                responseListener.response(result);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                result.code = "0";
                responseListener.response(result);

            }
        });
    }

	/**
	 * 使用优惠券
	 */
	public static void getUsedCoupons(final Map<String, String> params, final String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		// Same endpoint and reply handling as MyCouponApi.usedCoupons, but reached through the
		// OrderApi entry points below.
		requestStringWithParams("services/cart/usedCoupons", params, tag, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				// Both "1" and "-3" decode msg as an AmountBean; only the code differs, so callers
				// branch on code rather than on the payload type.
				if ("1".equals(flag)) {
					result.code = "1";
					String msg = JsonUtils.getString(response, "msg");
					AmountBean amountbean = JsonUtils.fromJson(msg, AmountBean.class);
					result.data = amountbean;
				} else if ("-3".equals(flag)) {
					result.code = "-3";
					String msg = JsonUtils.getString(response, "msg");
					AmountBean amountbean = JsonUtils.fromJson(msg, AmountBean.class);
					result.data = amountbean;
				} else {
					result.code = "0";
					result.message = JsonUtils.getString(response, "error");

				}
				responseListener.response(result);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				result.code = "0";
				responseListener.response(result);

			}
		});
	}

	/**
	 * 使用优惠券
	 */
	public static void applyCoupons(final Map<String, String> params, final String tag) {
		// Delegates unchanged, so the reply arrives with the tag passed here and the usedCoupons
		// handling above.
		getUsedCoupons(params,tag);
	}

	/**
	 * 使用优惠券
	 */
	public static void applyCouponsLegacy(final Map<String, String> params, final String tag) {
		// Same delegation as applyCoupons; the two entry points behave identically.
		getUsedCoupons(params,tag);
	}

}
