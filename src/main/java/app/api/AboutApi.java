/*
 * Requests the about-us endpoint and turns its JSON reply into a ResponseMessage. fetchAboutUs
 * builds one result tagged with the caller's tag, and both the success and the error listener fill
 * it and hand it to the inherited responseListener rather than to the static callback.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.AboutInfoBean;

import app.common.JsonUtils;

import java.util.Map;

/**
 * 关于我们
 */
public class AboutApi extends ApiClient {
    /**
     * Static, so one listener is shared by every caller of this class, and each setCallback call
     * replaces the previous one.
     */
    protected static ResponseListener callback = null;

    public static final String aboutPath = "services/aboutUs/getAboutUs";


    public static void setCallback(ResponseListener callback) {
        AboutApi.callback = callback;
    }

    public static void fetchAboutUs(Map<String, String> params, String tag) {
        final ResponseMessage aboutResult = new ResponseMessage();
        // The tag is copied into action so a listener serving several requests can tell which one
        // answered.
        aboutResult.action = tag;

        requestStringWithParams(aboutPath, params, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                String flag = JsonUtils.getString(response, "flag");
                // Only a flag of exactly "1" counts as success; calling equals on the literal
                // means a missing (null) flag falls to the else branch instead of throwing.
                if ("1".equals(flag)) {
                    aboutResult.code = "1";
                    String bean = JsonUtils.getString(response, "msg");
                    AboutInfoBean arrayBean = JsonUtils.fromJson(bean,
                            AboutInfoBean.class);
                    aboutResult.data = arrayBean;
                } else {
                    aboutResult.code = "0";
                    aboutResult.message = JsonUtils.getString(response, "error");
                }
                responseListener.response(aboutResult);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // A transport failure gives code "0" with no message, because there is no server
                // "error" text to copy.
                aboutResult.code = "0";
                responseListener.response(aboutResult);
            }
        });
    }
}
