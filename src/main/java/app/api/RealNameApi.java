/*
 * Wraps two real-name verification calls: checking an SMS code and loading an existing real-name
 * record for a member. Both post params to a fixed path and report a ResponseMessage through the
 * inherited responseListener, with flag "1" as success and code "0" otherwise.
 */
package app.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.CreatRealNameBean;

import app.common.JsonUtils;

import java.util.Map;

/**
 * 实名认证
 * 
 * */
public class RealNameApi extends ApiClient {

	/**
	 * 短信验证码
	 * */
	public static void checkCode(final Map<String, String> params, final String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams("services/user/checkCode", params, tag, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				if ("1".equals(flag)) {
					// code is copied from flag, which can only be "1" in this branch.
					result.code = flag;
					String msg = JsonUtils.getString(response, "msg");
					// msg is parsed as JSON again, and its "error" entry becomes data as a String.
					result.data = JsonUtils.getString(msg, "error");// 认证失败的信息
				} else {
					result.code = "0";
					result.message = JsonUtils.getString(response, "error");
				}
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

	/**
	 * 已经做过认证
	 */
	public static void getRealUserByMemberId(final Map<String, String> params, final String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams("services/user/getRealUserByMember_id", params, tag, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				if (TextUtils.equals(flag, "1")) {
					result.code = "1";
					String msg = JsonUtils.getString(response, "msg");
					// The stored record is decoded from msg as a CreatRealNameBean.
					result.data = JsonUtils.fromJson(msg, CreatRealNameBean.class);
				} else {
					result.code = "0";
					result.message = JsonUtils.getString(response, "error");
				}
				responseListener.response(result);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport errors leave message unset, while flag failures carry the "error"
				// text.
				result.code = "0";
				responseListener.response(result);
			}
		});
	}

}
