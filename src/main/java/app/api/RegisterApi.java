/*
 * Posts registration params to REGIST_PATH and reports one ResponseMessage through the inherited
 * responseListener. Flag "1" gives a UserInfoBean decoded from "msg"; any other flag gives code
 * "0" with the "error" text.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.UserInfoBean;

import app.common.JsonUtils;

import java.util.Map;

public class RegisterApi extends ApiClient {
	public final static String REGIST_PATH = "services/user/regist";

	public static void regist(final Map<String, String> params, final String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams(REGIST_PATH, params, tag, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				if ("1".equals(flag)) {
					// Copying flag is the same as setting "1", because this branch only runs when
					// flag equals "1".
					result.code = flag;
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
				// Only the code is set on a transport error; message stays unset.
				result.code = "0";
				responseListener.response(result);

			}
		});

	}

}
