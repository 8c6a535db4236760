/*
 * Posts login parameters to LOGIN_PATH and reports the outcome once, through the inherited
 * responseListener, as a ResponseMessage tagged with the caller's tag.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.UserInfoBean;

import app.common.JsonUtils;

import java.util.Map;

public class LoginApi extends ApiClient {
	public final static String LOGIN_PATH = "services/user/login";

	public static void login(final Map<String, String> params, final String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams(LOGIN_PATH, params, tag, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				// Only flag "1" counts as success; a missing flag compares unequal and falls into
				// the failure branch, which copies the reply's "error" text.
				if ("1".equals(flag)) {
					result.code = "1";
					String msg = JsonUtils.getString(response, "msg");
					result.data = JsonUtils.fromJson(msg, UserInfoBean.class);
				} else {
					result.code = "0";
					result.message = JsonUtils.getString(response, "error");
				}
				responseListener.response(result);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A transport failure leaves message unset, so the caller gets code "0" with no
				// text.
				result.code = "0";
				responseListener.response(result);

			}
		});

	}

}
