/*
 * Fetches and updates a member record through two service paths. Each call builds its own
 * ResponseMessage and reports it once through the inherited responseListener. Both methods read
 * the reply the same way: flag "1" gives code "1" with a UserInfoBean parsed from "msg", and
 * anything else gives code "0".
 */
package app.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.UserInfoBean;

import app.common.JsonUtils;

import java.util.Map;

public class MemberApi extends ApiClient {
	public final static String GET_MEMBER_PATH = "services/user/getMemberById";
	public final static String UPDATE_MEMBER_PATH = "services/user/updateMemberById";

	public static void getMemberById(final Map<String, String> params, final String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams(GET_MEMBER_PATH, params, tag, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				// TextUtils.equals tolerates a null flag, so a reply without one is treated as
				// failure rather than throwing.
				if (TextUtils.equals(flag, "1")) {
					result.code = "1";
					String msg = JsonUtils.getString(response, "msg");
					result.data = JsonUtils.fromJson(msg, UserInfoBean.class);
				} else {
					result.code = "0";
					// Here the whole raw reply body becomes the message, not just an "error"
					// field.
					result.message = response.toString();
				}
				responseListener.response(result);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				result.code = "0";
				// The Volley error's own message is passed on, and that message may be null.
				result.message = error.getMessage();
				responseListener.response(result);
			}
		});

	}

	public static void updateMemberById(final Map<String, String> params, final String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams(UPDATE_MEMBER_PATH, params, tag, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				if (TextUtils.equals(flag, "1")) {
					result.code = "1";
					String msg = JsonUtils.getString(response, "msg");
					// The update reply is read like the fetch reply: "msg" is decoded as a
					// UserInfoBean.
					result.data = JsonUtils.fromJson(msg, UserInfoBean.class);
				} else {
					result.code = "0";
					result.message = response.toString();
				}
				responseListener.response(result);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				result.code = "0";
				result.message = error.getMessage();
				responseListener.response(result);
			}
		});
	}
}
