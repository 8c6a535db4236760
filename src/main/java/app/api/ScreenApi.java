/*
 * Fetches a url from the screen endpoint and reports it through the static callback, which
 * setCallback must fill before the reply arrives. On flag '1' data holds the url value read from
 * msg; otherwise code is '0' with the error text.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;

import java.util.Map;

import app.common.JsonUtils;

public class ScreenApi extends ApiClient {

	public static final String path = "services/screen/getscreen";
	
	protected static ResponseListener callback = null;
	/**
	 * Held in a static field rather than a local: the listeners read it when they run, so they
	 * fill whatever message the latest loadScreen call created.
	 */
	private static ResponseMessage result;
	
	public static void setCallback(ResponseListener listener) {
		callback = listener;
	}
	public static void loadScreen(Map<String, String> params, final String tag) {
		result = new ResponseMessage();
		result.action = tag;
		
		requestStringWithParams(ScreenApi.path, params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String resp) {
						String flag = JsonUtils.getString(resp, "flag");
						if ("1".equals(flag)) {
							result.code = "1";
							String msg = JsonUtils.getString(resp, "msg");
							String url = JsonUtils.getString(msg, "url");
							result.data = url;
						} else {
							result.code = "0";
							result.message = JsonUtils.getString(resp, "error");
						}
						callback.response(result);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						result.code = "0";
						callback.response(result);
					}
				});
	}

}
