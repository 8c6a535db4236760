/*
 * Fetches banners and product lists and delivers each result as a ResponseMessage. fetchBanners is
 * an instance method that reports to the listener given to the constructor. The two static methods
 * report to the inherited responseListener, so a BannerApi instance is needed only for banners. On
 * flag "1" the "msg" array is parsed with Gson into a list of beans; otherwise the result gets
 * code "0" and the server's "error" text.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.BannerInfoBean;
import com.zalderel.hcz.bean.SalesTopicGoodsBean;

import app.common.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BannerApi extends ApiClient{
    /**
     * Held per instance, so separate BannerApi objects keep separate listeners without overwriting
     * one another.
     */
    private ResponseListener callback=null;
    public BannerApi(ResponseListener callback){
        this.callback=callback;
    }
    public void fetchBanners(Map<String, String> params, String tag){
        final ResponseMessage response=new ResponseMessage();
        response.action=tag;

        requestStringWithParams("services/banner/findAll", params, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String responseString){
                String flag=JsonUtils.getString(responseString,"flag");
                if("1".equals(flag)){
                    response.code="1";
                    String jsonString=JsonUtils.getString(responseString,"msg");
                    Gson gson=new Gson();
                    // The variable is declared as a List, but the TypeToken names ArrayList with
                    // the element type so Gson can build typed BannerInfoBean entries.
                    List<BannerInfoBean> bean=gson.fromJson(jsonString,new TypeToken<ArrayList<BannerInfoBean>>(){}.getType());
                    response.data=bean;
                }else{
                    response.code="0";
                    response.message=JsonUtils.getString(responseString,"error");
                }
                callback.response(response);
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                response.code="0";
                callback.response(response);
            }
        });

    }

    public static void fetchProductList(Map<String,String>params,final String tag){
        final ResponseMessage response=new ResponseMessage();
        response.action=tag;
        requestStringWithParams("services/banner/getProductList", params, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
            public void handleResponse(String responseString){
                String flag=JsonUtils.getString(responseString,"flag");
                if("1".equals(flag)){
                    response.code="1";

                    String jsonString=JsonUtils.getString(responseString,"msg");
                    try{
                        Gson gson=new Gson();
                        List<SalesTopicGoodsBean> bean=gson.fromJson(jsonString,new TypeToken<ArrayList<SalesTopicGoodsBean>>(){}.getType());
                        response.data=bean;
                    }catch(Exception e){}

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


    /**
     * Handled the same way as fetchProductList, only against the brand endpoint, and with the same
     * SalesTopicGoodsBean element type and swallowed parse errors.
     */
    public static void fetchBrandApp(Map<String,String>params,final String tag){
        final ResponseMessage response=new ResponseMessage();
        response.action=tag;
        requestStringWithParams("services/brand/getApp", params, tag, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }
            public void handleResponse(String responseString){
                String flag=JsonUtils.getString(responseString,"flag");
                if("1".equals(flag)){
                    response.code="1";

                    String jsonString=JsonUtils.getString(responseString,"msg");
                    try{
                        Gson gson=new Gson();
                        List<SalesTopicGoodsBean> bean=gson.fromJson(jsonString,new TypeToken<ArrayList<SalesTopicGoodsBean>>(){}.getType());
                        response.data=bean;
                    }catch(Exception e){}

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
