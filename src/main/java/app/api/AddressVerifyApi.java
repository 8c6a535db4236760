/*
 * Calls two address endpoints and reports a ResponseMessage to the static callback, which
 * setCallback must set before any reply comes back. verifyAdd passes the raw reply text through in
 * message without inspecting it. fetchDefaultAddress parses "msg" into a DestiArrayBean when
 * "flag" is "1".
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.DestiArrayBean;

import app.common.JsonUtils;

import java.util.Map;

public class AddressVerifyApi extends ApiClient {

	/**
	 * JSON keys that fetchDefaultAddress reads from the reply.
	 */
	public static final String FLAG_KEY = "flag";
	public static final String MSG_KEY = "msg";

	protected static ResponseListener callback = null;

	public static void setCallback(ResponseListener callback) {
		AddressVerifyApi.callback = callback;
	}

	public static void verifyAdd(Map<String, String> params, String tag) {
		final ResponseMessage verifyResult = new ResponseMessage();
		verifyResult.action = tag;
		requestStringWithParams("services/thirdDartyAdd/verifyAdd", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String responseString) {
						// The caller gets the unparsed reply and decides for itself whether it
						// succeeded; code stays unset here and on the error path.
						verifyResult.message = responseString.toString();
						callback.response(verifyResult);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callback.response(verifyResult);
					}
				});
	}

	public static void fetchDefaultAddress(Map<String, String> params, String tag) {
		final ResponseMessage verifyResult = new ResponseMessage();
		verifyResult.action = tag;
		requestStringWithParams("services/address/getDefByUserId", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String responseString) {
						String flag = JsonUtils.getString(responseString, FLAG_KEY);
						// Any flag other than "1" leaves code, data and message unset, yet the
						// callback still fires with just the action.
						if ("1".equals(flag)) {
							verifyResult.code = "1";
							String bean = JsonUtils.getString(responseString, MSG_KEY);
							DestiArrayBean arrayBean = JsonUtils.fromJson(bean,
									DestiArrayBean.class);
							verifyResult.data = arrayBean;
						}
						callback.response(verifyResult);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						verifyResult.code = "0";
						callback.response(verifyResult);
					}
				});
	}

}
