/*
 * Fetches the number of items in the cart and reports it to this class's own static callback, not
 * the inherited listener. setCallback must run before a reply arrives, because both listeners call
 * callback directly and a null callback would throw. On flag '1' data holds the quantity value
 * read from msg; otherwise code is '0' with the error text.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;

import java.util.Map;

import app.common.JsonUtils;

public class CartCountApi extends ApiClient {

    private static ResponseListener callback = null;

    public static void setCallback(ResponseListener listener) {
        callback = listener;
    }

    public static void loadCartCount(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/cart/getCartNumbers", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            // The count is delivered as the text read from msg, not as a number,
                            // so callers must parse it themselves.
                            response.data = JsonUtils.getString(msg, "quantity");
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        callback.response(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        callback.response(response);
                    }
                });
    }
}
