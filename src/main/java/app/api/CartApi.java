/*
 * Wraps the server's cart endpoints in static request helpers. Each helper posts the caller's
 * params to one path through the inherited requestStringWithParams and turns the string reply into
 * a ResponseMessage. Every helper builds a fresh message tagged with the caller's tag and fills
 * code, message and data from the reply's flag, msg and error values. It then hands the message to
 * the static responseListener inherited from ApiClient, on a server reply and on a transport error
 * alike. Replies come back later through Volley listeners, so callers can tell overlapping results
 * apart only by action and need distinct tags.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.ShoppingCarBean;
import com.zalderel.hcz.bean.ShoppingCarOrderBean;
import com.zalderel.hcz.bean.ShoppingCartInfoBean;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.JsonUtils;

public class CartApi extends ApiClient {

    /**
     * Requests the member's cart described by params. On flag '1' the msg value is mapped onto one
     * ShoppingCartInfoBean and stored in data; otherwise code becomes '0' and message gets the
     * error text.
     */
    public static void loadCartGoods(Map<String, String> params, final String tag) {
        // A new local message per call, captured by both listeners, so two requests in flight
        // never write into the same result object.
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/cart/getCartGoodsByMemberId", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        // Calling equals on the literal keeps a missing flag from throwing: null,
                        // '0' or any other value goes to the failure branch.
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            ShoppingCartInfoBean shoppingCarInfo = JsonUtils.fromJson(msg,ShoppingCartInfoBean.class);
                            response.data = shoppingCarInfo;
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        // Both branches end here exactly once per reply; responseListener is the
                        // static listener from ApiClient, shared by every helper in this class.
                        responseListener.response(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure reports code '0' with no message assigned, so by
                        // code alone the caller cannot tell it from a server-side refusal.
                        response.code = "0";
                        responseListener.response(response);
                    }
                });

    }

    /**
     * Same parsing as loadCartGoods but against the by-product path, so that reply must carry the
     * same ShoppingCartInfoBean shape in msg.
     */
    public static void loadCartGoodsByProduct(final Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/cart/getCartGoodsByProductId", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            ShoppingCartInfoBean shoppingCarInfo = JsonUtils.fromJson(msg,ShoppingCartInfoBean.class);
                            response.data = shoppingCarInfo;
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        responseListener.response(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        responseListener.response(response);
                    }
                });

    }


    /**
     * Settles the cart and maps four outcomes. Flag '1' yields a ShoppingCarOrderBean in data,
     * flags '-1' and '-2' pass through as codes with the error text, and anything else becomes
     * '0'. For example, flag '-2' reaches the listener as code '-2', while flag '3' or no flag at
     * all reaches it as code '0'.
     */
    public static void accountCart(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/cart/accountCart", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            // Settlement decodes msg into an order bean, unlike the other cart
                            // calls, which decode the cart info bean.
                            ShoppingCarOrderBean shoppingCarInfo = JsonUtils.fromJson(msg,ShoppingCarOrderBean.class);
                            response.data = shoppingCarInfo;
                        }else if ("-1".equals(flag)) {
                            response.code = "-1";
                            response.message = JsonUtils.getString(resp, "error");
                        }else if ("-2".equals(flag)) {
                            response.code = "-2";
                            response.message = JsonUtils.getString(resp, "error");
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        responseListener.response(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        responseListener.response(response);
                    }
                });
    }

    /**
     * Edits the cart and returns only the products array nested inside msg, decoded into a list of
     * ShoppingCarBean, rather than a whole cart info bean.
     */
    public static void editCart(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/cart/editCart", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            // Two-level read: msg is itself JSON text, and products is pulled out
                            // of it as a string before it is parsed as an array.
                            String products = JsonUtils.getString(msg, "products");
                            List<ShoppingCarBean> listProducts = parseCartProducts(products);

                            response.data = listProducts;
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        responseListener.response(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        responseListener.response(response);
                    }
                });

    }


    /**
     * Deletes cart entries and, on flag '1', returns the refreshed cart as a ShoppingCartInfoBean.
     */
    public static void deleteCart(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/cart/deleteCart", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        // The error text is read before branching, so on success message also
                        // carries whatever error value the reply held.
                        response.message = JsonUtils.getString(resp, "error");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            ShoppingCartInfoBean  shoppingCarInfo = JsonUtils.fromJson(msg,ShoppingCartInfoBean.class);
                            response.data = shoppingCarInfo;
                        } else {
                            response.code = "0";
                        }
                        responseListener.response(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        responseListener.response(response);
                    }
                });

    }

    /**
     * Decodes a JSON array of cart products. The anonymous TypeToken subclass records the full
     * generic type ArrayList<ShoppingCarBean> at runtime, so Gson builds ShoppingCarBean elements
     * instead of generic maps.
     */
    private static List<ShoppingCarBean> parseCartProducts(String str) {
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<ShoppingCarBean>>() {}.getType();
        // A freshly built Gson always passes the instanceof test, so decoding goes through
        // NBSGsonInstrumentation.fromJson with the same Gson, string and type.
        List<ShoppingCarBean> listProducts = (!(gson instanceof Gson)
                ? gson.fromJson(str, listType)
                : NBSGsonInstrumentation.fromJson(gson, str, listType));
        return listProducts;
    }
}
