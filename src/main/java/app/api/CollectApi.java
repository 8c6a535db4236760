/*
 * Wraps the two 我的收藏 endpoints. Each call builds one ResponseMessage tagged with the caller's tag
 * and sends the request through the inherited requestStringWithParams. It then reports exactly
 * once to the shared responseListener, from either the reply callback or the error callback. The
 * reply's "flag" field decides success, "msg" carries the payload and "error" the failure text.
 */
package app.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.UserCollectBean;

import app.common.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏. Both calls report to the inherited responseListener with code "1" (the literal, since
 * callers compare it with ==) or "0".
 */
public class CollectApi extends ApiClient {
	public static final String FIND_ALL_PATH = "services/memberGoods/findAllCollect";
	public static final String DELETE_PATH = "services/memberGoods/deleteCollect";

	/**
	 * 获取收藏列表. On success data is a List of UserCollectBean, empty when msg is empty.
	 */
	public static void findAllCollect(Map<String, String> params, String tag) {
		// Each call gets a fresh result that both callbacks capture; action is how the shared
		// listener tells this request apart from others.
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams(FIND_ALL_PATH, params, tag, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				if ("1".equals(flag)) {
					result.code = "1";
					List<UserCollectBean> list = null;
					String msg = JsonUtils.getString(response, "msg");
					if (!TextUtils.isEmpty(msg)) {
						list = new Gson().fromJson(msg, new TypeToken<ArrayList<UserCollectBean>>() {
						}.getType());
					}
					// Gson returns null for a msg of "null", so this fallback keeps data a list on
					// every success.
					result.data = list != null ? list : new ArrayList<UserCollectBean>();
				} else {
					result.code = "0";
					result.message = JsonUtils.getString(response, "error");
				}
				responseListener.response(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error leaves message unset, unlike a server failure, which fills it
				// from "error".
				result.code = "0";
				responseListener.response(result);
			}
		});
	}

	/**
	 * 取消收藏. params holds member_id and, under any key, the UserCollectBean to remove; the bean is
	 * sent as its product_id. On success data is that same bean, so the caller can remove it from its
	 * list.
	 */
	public static void deleteCollect(Map<String, Object> params, String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		UserCollectBean collect = null;
		Map<String, String> requestParams = new HashMap<String, String>();
		// Each UserCollectBean value becomes a product_id entry, and every other value is sent as
		// its string. With two beans, the one iterated last decides both product_id and the bean
		// handed back.
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof UserCollectBean) {
				collect = (UserCollectBean) value;
				requestParams.put("product_id", collect.getProduct_id());
			} else {
				// Keeps a null value as null rather than the text "null".
				requestParams.put(entry.getKey(), value == null ? null : String.valueOf(value));
			}
		}
		// Copied into a final local because collect is reassigned in the loop, and the callback
		// can only capture a final variable.
		final UserCollectBean removed = collect;
		requestStringWithParams(DELETE_PATH, requestParams, tag, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				if ("1".equals(flag)) {
					result.code = "1";
					result.data = removed;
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
}
