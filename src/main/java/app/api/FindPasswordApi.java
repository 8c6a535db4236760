/*
 * Submits a password-recovery request and reports only success or failure. Flag '1' gives code '1'
 * with no data; any other flag gives code '0' plus the error text. The result goes to the static
 * responseListener inherited from ApiClient.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;

import java.util.Map;

import app.common.JsonUtils;

public class FindPasswordApi extends ApiClient {

	public static final String path = "services/user/findPass";
	
	protected static ResponseListener callback = null;
	
	public static void setCallback(ResponseListener listener) {
		callback = listener;
	}
	
	public static void loadFindPassword(Map<String, String> params, final String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		
		requestStringWithParams(FindPasswordApi.path, params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String resp) {
						String flag = JsonUtils.getString(resp, "flag");
						if ("1".equals(flag)) {
							result.code = "1";
						} else {
							result.code = "0";
							result.message = JsonUtils.getString(resp, "error");
						}
						responseListener.response(result);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A transport error also yields code '0', but with no message assigned, so
						// the listener gets no reason text.
						result.code = "0";
						responseListener.response(result);
					}
				});
	}

}
