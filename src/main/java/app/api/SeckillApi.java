/*
 * Loads the seckill time data from the getMiaoSha path and reports it to the static callback set
 * through setCallback. The caller's extra string travels back in the result beside the tag. On
 * flag '1' msg is decoded into one SeckilltotimeBean, and an empty msg sends a bean built with the
 * default constructor instead.
 */
package app.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.SeckilltotimeBean;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.JsonUtils;

public class SeckillApi extends ApiClient {

    /**
     * Must be set before a reply arrives, because both listeners call it directly.
     */
    protected static ResponseListener callback = null;

	public static void setCallback(ResponseListener listener) {
		callback = listener;
	}
	
	public static void loadSeckillTime(Map<String, String> params, final String tag,
			final String extra) {
		final ResponseMessage response = new ResponseMessage();
		response.action = tag;
		requestStringWithParams("services/brand/getMiaoSha", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String resp) {
						// Prints every raw reply to standard output before any parsing.
						System.out.println("response=" + resp);
						String flag = JsonUtils.getString(resp, "flag");
						if ("1".equals(flag)) {
							List<SeckilltotimeBean> list = new ArrayList<SeckilltotimeBean>();
							SeckilltotimeBean bean = new SeckilltotimeBean();
							response.code = "1";
							String msg = JsonUtils.getString(resp, "msg");
							// TextUtils.isEmpty treats null and the empty string alike, so a
							// missing msg keeps the default bean and nothing is passed to Gson.
							if (!TextUtils.isEmpty(msg)) {
								Gson gson = new Gson();
								bean = (!(gson instanceof Gson)
										? gson.fromJson(msg, SeckilltotimeBean.class)
										: NBSGsonInstrumentation.fromJson(gson, msg, SeckilltotimeBean.class));
							}
							response.data = bean;
							// Extra is copied on both server branches, so the caller can match the
							// reply to its own context beyond the tag.
							response.extra = extra;
						} else {
							response.code = "0";
							response.message = JsonUtils.getString(resp, "error");
							response.extra = extra;
						}
						callback.response(response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// extra is not set on this path, so it reaches the listener only when the
						// server answered.
						response.code = "0";
						callback.response(response);
					}
				});
	}
}
