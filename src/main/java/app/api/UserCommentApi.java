/*
 * Wraps the 口碑 endpoints. The two list calls differ only in path and share requestCommentList,
 * which makes one ResponseMessage per call, parses a successful "msg" into UserCommentBean items
 * and reports once. saveComment makes the same flag check but carries no data. All results reach
 * the inherited responseListener, so the tag in action is what tells them apart.
 */
package app.api;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.UserCommentBean;

import app.common.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 我的口碑. Each call reports once to the inherited responseListener with code "1" or "0"; on "0"
 * message holds the server's error text (unset after a network error).
 */
public class UserCommentApi extends ApiClient {
	public static final String COMMENT_LIST_PATH = "services/comment/getCommentList";
	public static final String ORDER_COMMENTS_PATH = "services/comment/getOrderFinishComments";
	public static final String SAVE_COMMENT_PATH = "services/comment/saveComment";

	/**
	 * 口碑列表 of the member's finished orders. Data: List of UserCommentBean, empty when msg is empty.
	 */
	public static void getCommentList(Map<String, String> params, String tag) {
		requestCommentList(COMMENT_LIST_PATH, params, tag);
	}

	/**
	 * The goods of one finished order to write 口碑 for. Data: List of UserCommentBean.
	 */
	public static void getOrderFinishComments(Map<String, String> params, String tag) {
		requestCommentList(ORDER_COMMENTS_PATH, params, tag);
	}

	/**
	 * 发表口碑 (without pictures). Success carries no data.
	 */
	public static void saveComment(Map<String, String> params, String tag) {
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams(SAVE_COMMENT_PATH, params, tag, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Any flag other than "1", including a missing one, counts as failure.
				String flag = JsonUtils.getString(response, "flag");
				if ("1".equals(flag)) {
					result.code = "1";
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

	private static void requestCommentList(String path, Map<String, String> params, String tag) {
		// Each call gets a new result, so overlapping requests never write into the same object.
		final ResponseMessage result = new ResponseMessage();
		result.action = tag;
		requestStringWithParams(path, params, tag, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String flag = JsonUtils.getString(response, "flag");
				if ("1".equals(flag)) {
					result.code = "1";
					List<UserCommentBean> list = null;
					String msg = JsonUtils.getString(response, "msg");
					if (!TextUtils.isEmpty(msg)) {
						list = new Gson().fromJson(msg, new TypeToken<ArrayList<UserCommentBean>>() {
						}.getType());
					}
					// Gson returns null for a msg of "null"; this fallback keeps data a list on
					// every success.
					result.data = list != null ? list : new ArrayList<UserCommentBean>();
				} else {
					result.code = "0";
					// This is the server's error text, or null when the reply has no "error" key.
					result.message = JsonUtils.getString(response, "error");
				}
				responseListener.response(result);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error sends code "0" with message unset, while a server failure fills
				// message.
				result.code = "0";
				responseListener.response(result);
			}
		});
	}
}
