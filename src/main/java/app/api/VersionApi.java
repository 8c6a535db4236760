/*
 * Asks the server whether a newer version exists and passes the raw reply on untouched. Nothing
 * here reads flag, so even a server-side failure arrives as code "1" and the caller must inspect
 * the body.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseMessage;

import java.util.Map;

/**
 * 版本更新. The caller parses the reply itself: on any reply code is "1" and message holds the raw
 * body ({"flag":..., "msg": VersionUpdateBean}); on a network error code is "0" and message is unset.
 */
public class VersionApi extends ApiClient {
	public static final String CHECK_UPDATE_PATH = "services/version/checkUpdate";

	public static void checkUpdate(Map<String, String> params, String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams(CHECK_UPDATE_PATH, params, tag, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				result.code = "1";
				// The whole body is handed over, not a single field, for the caller to parse.
				result.message = response;
				responseListener.response(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				result.code = "0";
				responseListener.response(result);
			}
		});
	}
}
