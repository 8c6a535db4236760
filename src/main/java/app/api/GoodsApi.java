/*
 * Product-detail, cart and collect requests, all static and all reporting to the inherited
 * responseListener. Each method builds a ResponseMessage tagged with the caller's tag, sets code
 * "1" when the reply's "flag" is "1" and "0" otherwise, and calls the listener once from either
 * the success or the error path. fetchProduct returns a GoodsDetailBean, addToCart returns only
 * the quantity string, and the two collect calls return no data.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.GoodsDetailBean;

import app.common.JsonUtils;

import java.util.Map;

public class GoodsApi extends ApiClient {


    public static void fetchProduct(Map<String,String>params,String tag){
        final ResponseMessage response=new ResponseMessage();
        response.action=tag;
        requestStringWithParams("services/product/getProductById", params, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
            public void handleResponse(String responseString){
                String flag=JsonUtils.getString(responseString,"flag");
                if("1".equals(flag)){
                    response.code="1";
                    String bean=JsonUtils.getString(responseString,"msg");
                    // "msg" is parsed as one object into a GoodsDetailBean; the raw JSON is not
                    // kept.
                    GoodsDetailBean arrayBean=JsonUtils.fromJson(bean,GoodsDetailBean.class);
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

    public static void addToCart(Map<String,String>params,String tag){
        final ResponseMessage response=new ResponseMessage();
        response.action=tag;
        requestStringWithParams("services/cart/addCart", params, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
            public void handleResponse(String responseString){
                String flag=JsonUtils.getString(responseString,"flag");
                if("1".equals(flag)){
                    response.code="1";
                    String data=JsonUtils.getString(responseString,"msg");
                    // Only the "quantity" field inside the "msg" JSON is kept, as a String, so the
                    // listener receives that value rather than a bean.
                    String number=JsonUtils.getString(data,"quantity");
                    response.data=number;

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


    public static void addCollect(Map<String,String>params,String tag){
        final ResponseMessage response=new ResponseMessage();
        response.action=tag;
        requestStringWithParams("services/memberGoods/addCollect", params, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
            public void handleResponse(String responseString){
                String flag=JsonUtils.getString(responseString,"flag");
                if("1".equals(flag)){
                    response.code="1";

                }else{
                    response.code="0";

                }
                // The "error" text is copied on both branches, so even on success message holds
                // whatever the reply's error field contains.
                response.message=JsonUtils.getString(responseString,"error");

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

    public static void deleteCollect(Map<String,String>params,String tag){
        final ResponseMessage response=new ResponseMessage();
        response.action=tag;
        requestStringWithParams("services/memberGoods/deleteCollect", params, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
            public void handleResponse(String responseString){
                String flag=JsonUtils.getString(responseString,"flag");
                if("1".equals(flag)){
                    response.code="1";

                }else{
                    response.code="0";

                }
                // As in addCollect, message is filled from "error" on success and failure alike.
                response.message=JsonUtils.getString(responseString,"error");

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
