/*
 * Wraps the address, SMS and mobile-check endpoints. Each static method creates its own
 * ResponseMessage tagged with the caller's tag, posts the params, and reports it once from either
 * the success or the error listener. Five of the six methods report to the static callback, which
 * setCallback must set before a reply arrives; checkMobile reports to the inherited
 * responseListener instead. On a "flag" of "1", the list endpoints parse "msg" into an ArrayList
 * of AddressBean with Gson.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.AddressBean;

import app.common.JsonUtils;
import app.common.LogUtils;

import java.util.ArrayList;
import java.util.Map;

public class AddressApi extends ApiClient {

	/**
	 * Read by the listeners only when a reply arrives, so calling setCallback again also redirects
	 * requests that are still in flight.
	 */
	protected static ResponseListener callback = null;

	public static void setCallback(ResponseListener callback) {
		AddressApi.callback = callback;
	}

	public static void fetchAddressList(Map<String, String> params, String tag) {
		// Final so the anonymous listeners can fill it; inside onResponse the String parameter
		// shadows this name, which is why the work is done in handleResponse, where the reply is
		// called responseString.
		final ResponseMessage response = new ResponseMessage();
		response.action = tag;
		requestStringWithParams("services/address/getAddreAll", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String responseString) {
						String flag = JsonUtils.getString(responseString, "flag");
						if ("1".equals(flag)) {
							response.code = "1";
							String jsonString = JsonUtils.getString(responseString, "msg");

							Gson gson = new Gson();

							// The anonymous TypeToken keeps the generic element type, so Gson
							// builds AddressBean objects rather than untyped maps.
							response.data = gson.fromJson(jsonString,
									new TypeToken<ArrayList<AddressBean>>() {
									}.getType());
						} else {
							response.code = "0";
							response.message = JsonUtils.getString(responseString, "error");
						}

						// The callback is called straight from the static field, so if setCallback
						// was never called this line throws inside the listener.
						callback.response(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						response.code = "0";
						callback.response(response);
					}
				});
	}

	public static void saveAddress(Map<String, String> params, String tag) {
		final ResponseMessage response = new ResponseMessage();
		response.action = tag;
		requestStringWithParams("services/address/saveAddress", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String responseString) {
						LogUtils.error("dev", "save_address:..."+responseString);
						String flag = JsonUtils.getString(responseString, "flag");
						if ("1".equals(flag)) {
							response.code = "1";
							String jsonString = JsonUtils.getString(responseString, "msg");

							Gson gson = new Gson();

							// The save reply's "msg" is parsed the same way as in
							// fetchAddressList, as a list of AddressBean.
							response.data = gson.fromJson(jsonString,
									new TypeToken<ArrayList<AddressBean>>() {
									}.getType());

						} else {
							response.code = "0";
							response.message = JsonUtils.getString(responseString, "error");
						}

						callback.response(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// On this error path no code is set; the listener receives the message
						// with only action filled in by this method.
						callback.response(response);
					}
				});
	}

	public static void updateAddress(Map<String, String> params, String tag) {
		final ResponseMessage response = new ResponseMessage();
		response.action = tag;
		requestStringWithParams("services/address/updateAddress", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String responseString) {
						LogUtils.error("dev", "update_address:..."+responseString);
						String flag = JsonUtils.getString(responseString, "flag");
						if ("1".equals(flag)) {
							response.code = "1";
							String jsonString = JsonUtils.getString(responseString, "msg");

							Gson gson = new Gson();

							response.data = gson.fromJson(jsonString,
									new TypeToken<ArrayList<AddressBean>>() {
									}.getType());
						} else {
							response.code = "0";
							response.message = JsonUtils.getString(responseString, "error");
						}
						callback.response(response);

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						callback.response(response);
					}
				});
	}

	public static void deleteAddress(Map<String, String> params, String tag) {
		final ResponseMessage response = new ResponseMessage();
		response.action = tag;
		requestStringWithParams("services/address/deleteAddress", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String responseString) {
						// No flag check: the whole raw reply goes into message and code is left
						// unset, so the listener must work out the outcome from that text.
						response.message = responseString.toString();
						callback.response(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						callback.response(response);
					}
				});
	}

	public static void sendSms(Map<String, String> params, String tag) {
		final ResponseMessage response = new ResponseMessage();
		response.action = tag;
		requestStringWithParams("services/sendSMS", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String responseString) {
						String flag = JsonUtils.getString(responseString, "flag");
						if ("1".equals(flag)) {
							// Copies the flag itself, which can only be "1" on this branch.
							response.code = flag;
						} else {
							response.code = "0";
							response.message = JsonUtils.getString(responseString, "error");
						}
						callback.response(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						response.code = "0";
						callback.response(response);

					}
				});
	}

	public static void checkMobile(Map<String, String> params, final String tag) {
		final ResponseMessage response = new ResponseMessage();
		response.action = tag;
		requestStringWithParams("services/user/checkMoblie", params, tag,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						handleResponse(response);
					}

					public void handleResponse(String responseString) {
						String flag = JsonUtils.getString(responseString, "flag");
						if ("1".equals(flag)) {
							response.code = "1";
						} else {
							response.code = "0";
							response.message = JsonUtils.getString(responseString, "error");
						}
						// Goes to the inherited responseListener, not the static callback that the
						// other methods in this class use.
						responseListener.response(response);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						response.code = "0";
						responseListener.response(response);
					}
				});
	}
}
