/*
 * Requests a product's comments and delivers them as one GoodsCommentBean inside a
 * ResponseMessage. On flag "1" the "msg" value is parsed into the bean. Any other flag yields code
 * "0" with the server's "error" text, and a transport error yields code "0" alone. Results go to
 * the inherited responseListener; the static callback set by setCallback is not read by
 * fetchComments.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.GoodsCommentBean;

import app.common.JsonUtils;

import java.util.Map;

public class CommentApi extends ApiClient{
    protected static ResponseListener callback=null;
    public static void setCallback(ResponseListener callback){
        CommentApi.callback=callback;
    }
    public static void fetchComments(Map<String,String>params,String tag){
        final ResponseMessage response=new ResponseMessage();
        response.action=tag;
        requestStringWithParams("services/product/getComment", params, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
            public void handleResponse(String responseString){
                String flag=JsonUtils.getString(responseString,"flag");
                if("1".equals(flag)){
                    response.code="1";
                    String bean=JsonUtils.getString(responseString,"msg");

                    // "msg" is parsed as a single JSON object into one bean, not as a list.
                    GoodsCommentBean arrayBean=JsonUtils.fromJson(bean,GoodsCommentBean.class);
                    response.data=arrayBean;
                }else{
                    response.code="0";
                    response.message=JsonUtils.getString(responseString,"error");
                }
                responseListener.response(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                response.code="0";
                responseListener.response(response);
            }
        });
    }

}
