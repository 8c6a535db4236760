/*
 * Requests the default address and forwards the raw reply body, unparsed, in message to the static
 * callback, which setCallback must fill before the reply arrives.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;

import java.util.Map;

public class DefaultAddressApi extends ApiClient {

	public static final String path = "services/address/defAddr";
	
	protected static ResponseListener callback = null;
	
	public static void setCallback(ResponseListener listener) {
		callback = listener;
	}
	
	public static void loadDefaultAddress(Map<String, String> params, final String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		
		requestStringWithParams(DefaultAddressApi.path, params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String resp) {
						result.message = resp.toString();
						callback.response(result);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Code is not assigned anywhere in this class, so listeners can only
						// recognise a transport error by this empty message.
						result.message = "";
						callback.response(result);
					}
				});
	}

}
