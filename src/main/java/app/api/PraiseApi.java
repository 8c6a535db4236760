/*
 * Calls the growth-list and like services and reports each reply as a ResponseMessage. Unlike the
 * sibling API classes, replies go to PraiseApi's own static listener rather than the inherited
 * responseListener. setListener must be called with a non-null listener before any reply arrives,
 * because both callbacks call it directly.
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
import com.zalderel.hcz.bean.GrowingPublicPraiseBean;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import app.common.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

/**
 * 点赞相关接口
 */
public class PraiseApi extends ApiClient {

    /**
     * Every PraiseApi call shares this field. Setting a new listener also redirects replies of
     * requests still in flight, since the field is read when each reply arrives.
     */
    protected static ResponseListener listener = null;
    public static void setListener(ResponseListener listener) {
        PraiseApi.listener = listener;
    }


    /**
     * Fetches the growth list; on success result.data holds an ArrayList of
     * GrowingPublicPraiseBean.
     */
    public static void getGrowing(final Map<String, String> params, final String tag) {
        final ResponseMessage result = new ResponseMessage();
        result.action = tag;
        requestStringWithParams("services/Main/getGrowing", params, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String flag = JsonUtils.getString(response, "flag");
                if ("1".equals(flag)) {
                    result.code = "1";
                    String msg = JsonUtils.getString(response, "msg");

                    // An empty msg leaves data null while code is still "1", so callers must check
                    // data before using the list.
                    if (!TextUtils.isEmpty(msg)) {
                        Gson gson = new Gson();
                        // The TypeToken keeps ArrayList<GrowingPublicPraiseBean> at runtime so
                        // Gson builds a typed list.
                        Type type = new TypeToken<ArrayList<GrowingPublicPraiseBean>>() {}.getType();
                        if(gson instanceof  Gson){
                            result.data = NBSGsonInstrumentation.fromJson(gson, msg, type);
                        }else {
                            result.data = gson.fromJson(msg, type);
                        }
                    }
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
                // A transport error sets only the code and still goes to the same listener.
                listener.response(result);

            }
        });
    }
    /**
     * 点赞接口
     */
    public static void onclickPraise(final Map<String, String> params, final String tag) {
        final ResponseMessage result = new ResponseMessage();
        result.action = tag;
        requestStringWithParams("services/comment/onclickPraise", params, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String flag = JsonUtils.getString(response, "flag");
                if ("1".equals(flag)) {
                    result.code = "1";
                    // On success the reply's "msg" text goes into message, not data, since no
                    // object is decoded.
                    result.message = JsonUtils.getString(response, "msg");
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
}
