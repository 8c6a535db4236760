/*
 * Loads home-page and brand listings from the Main and brand endpoints and converts each reply
 * into a ResponseMessage. Two delivery routes coexist: instance methods report to the listener
 * passed to the constructor, and static methods report to the static responseListener inherited
 * from ApiClient. Which listener fires therefore depends on whether a method is called on an
 * instance or on the class. Every method reads flag, msg and error from the reply and decodes msg
 * with Gson into a list or a single bean, depending on the endpoint.
 */
package app.api;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalderel.hcz.base.ApiClient;
import com.zalderel.hcz.base.ResponseListener;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.SalesGoodsBean;
import com.zalderel.hcz.bean.SalesGoodsBrandBean;
import com.zalderel.hcz.bean.SalesSpecialGoodsBean;
import com.zalderel.hcz.bean.SalesTopicGoodsBean;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.common.JsonUtils;
import app.common.LogUtils;

public class MainGoodsApi extends ApiClient {
    /**
     * Used only by the instance methods; the static methods ignore it. It is assigned only in the
     * constructor, so a null listener passed there makes every instance reply throw.
     */
    private ResponseListener callback = null;

    /**
     * Each instance carries its own listener, so two instances can load the same lists and report
     * to different receivers.
     */
    public MainGoodsApi(ResponseListener listener) {
        this.callback = listener;
    }

    /**
     * Loads the main home-page goods list. On flag '1' msg is decoded as a JSON array into a list
     * of SalesGoodsBean placed in data; otherwise code is '0' with the error text.
     */
    public void loadMainGoods(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        // action carries the caller's tag back, so one listener serving several requests can tell
        // which reply this is.
        response.action = tag;
        requestStringWithParams("services/Main/getmain1", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the element type at runtime.
                            // A plain list class would give Gson no element type, and it would
                            // build maps instead of beans.
                            Type listType = new TypeToken<ArrayList<SalesGoodsBean>>() {
                            }.getType();
                            // The instanceof test is true for the Gson just created, so parsing
                            // runs through NBSGsonInstrumentation.fromJson with the same
                            // arguments.
                            List<SalesGoodsBean> goodsList = (!(gson instanceof Gson)
                                    ? gson.fromJson(msg, listType)
                                    : NBSGsonInstrumentation.fromJson(gson, msg, listType));
                            response.data = goodsList;
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        // Delivered to the constructor's listener, not the inherited static one.
                        callback.response(response);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error gives code '0' and leaves message and data unassigned.
                        response.code = "0";
                        callback.response(response);

                    }
                });
    }

    /**
     * Same flow and element type as loadMainGoods against the duty-free special path, again
     * reported to the instance listener.
     */
    public void loadDutyFreeSpecial(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/Main/getDutyFreeSpecial", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<SalesGoodsBean>>() {
                            }.getType();
                            List<SalesGoodsBean> goodsList = (!(gson instanceof Gson)
                                    ? gson.fromJson(msg, listType)
                                    : NBSGsonInstrumentation.fromJson(gson, msg, listType));
                            response.data = goodsList;
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        callback.response(response);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        callback.response(response);

                    }
                });
    }

    /**
     * Static: loads the topic list as SalesTopicGoodsBean elements and reports through the
     * inherited responseListener, so no instance's constructor listener ever sees this reply.
     */
    public static void loadTopicGoodsList(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/Main/getmpList", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<SalesTopicGoodsBean>>() {
                            }.getType();
                            List<SalesTopicGoodsBean> topicGoodsList = (!(gson instanceof Gson)
                                    ? gson.fromJson(msg, listType)
                                    : NBSGsonInstrumentation.fromJson(gson, msg, listType));
                            response.data = topicGoodsList;
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        // This static listener also receives replies from the other static
                        // helpers, so action is the only way to route this one.
                        responseListener.response(response);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        responseListener.response(response);

                    }
                });
    }

    /**
     * Static: decodes msg as a single SalesSpecialGoodsBean rather than a list, and treats every
     * flag other than '1' as failure.
     */
    public static void loadSpecialGoods(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/Main/getperlist", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            // A single object can be described by its Class alone, so
                            // JsonUtils.fromJson suffices here; the list endpoints need a
                            // TypeToken to carry the element type.
                            SalesSpecialGoodsBean specialGoods = JsonUtils.fromJson(msg,
                                    SalesSpecialGoodsBean.class);
                            response.data = specialGoods;
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        responseListener.response(response);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        responseListener.response(response);

                    }
                });
    }

    /**
     * Hits the same path as loadSpecialGoods but reports to the instance listener and adds a third
     * outcome. For example, flag '1' gives the bean, flag '2' gives code '2' with the error text,
     * and flag '0' or no flag gives code '0'.
     */
    public void loadSpecialGoodsDetail(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/Main/getperlist", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            SalesSpecialGoodsBean specialGoods = JsonUtils.fromJson(msg,
                                    SalesSpecialGoodsBean.class);
                            response.data = specialGoods;
                        }else if ("2".equals(flag)) {
                            // Flag '2' keeps its own code instead of collapsing into '0', so the
                            // caller can handle it apart from a general failure; the error text is
                            // still copied for display.
                            response.code = "2";
                            response.message = JsonUtils.getString(resp, "error");
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        callback.response(response);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        callback.response(response);

                    }
                });
    }

    /**
     * Static: lists all brands as SalesGoodsBrandBean items and reports through the inherited
     * listener.
     */
    public static void loadAllBrands(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/brand/findAllBrand", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<SalesGoodsBrandBean>>() {
                            }.getType();
                            List<SalesGoodsBrandBean> brandList = (!(gson instanceof Gson)
                                    ? gson.fromJson(msg, listType)
                                    : NBSGsonInstrumentation.fromJson(gson, msg, listType));
                            response.data = brandList;
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        responseListener.response(response);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        responseListener.response(response);

                    }
                });
    }

    /**
     * Static: loads the goods of the brand chosen by params, decoded with the same
     * SalesTopicGoodsBean element type as the topic list, so these reply items must have that
     * shape.
     */
    public static void loadGoodsByBrand(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/brand/getGoodsByBrand", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<SalesTopicGoodsBean>>() {
                            }.getType();
                            List<SalesTopicGoodsBean> topicGoodsList = (!(gson instanceof Gson)
                                    ? gson.fromJson(msg, listType)
                                    : NBSGsonInstrumentation.fromJson(gson, msg, listType));
                            response.data = topicGoodsList;
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        responseListener.response(response);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        responseListener.response(response);
                    }
                });
    }

    /**
     * Instance: overseas special list, with the same SalesGoodsBean array decoding as
     * loadMainGoods and delivery to the constructor's listener.
     */
    public void loadOverseasSpecial(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/Main/getOverseasSpecial", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<SalesGoodsBean>>() {
                            }.getType();
                            List<SalesGoodsBean> goodsList = (!(gson instanceof Gson)
                                    ? gson.fromJson(msg, listType)
                                    : NBSGsonInstrumentation.fromJson(gson, msg, listType));
                            response.data = goodsList;
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        callback.response(response);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        callback.response(response);
                    }
                });
    }

    /**
     * Instance: goods listed by the soon-online path. Unlike its siblings it logs the raw reply
     * before parsing, and it holds the decoded value as an ArrayList rather than a List.
     */
    public void loadSoonOnLine(Map<String, String> params, final String tag) {
        final ResponseMessage response = new ResponseMessage();
        response.action = tag;
        requestStringWithParams("services/Main/getSoonOnLine", params, tag,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {
                        // Logs every reply at error level, successful or not, before the flag is
                        // even read, so full lists appear whole in the log.
                        LogUtils.error("majia", resp);
                        String flag = JsonUtils.getString(resp, "flag");
                        if ("1".equals(flag)) {
                            response.code = "1";
                            String msg = JsonUtils.getString(resp, "msg");
                            Gson gson = new Gson();
                            Type listType = new TypeToken<ArrayList<SalesGoodsBean>>() {
                            }.getType();
                            ArrayList<SalesGoodsBean> goodsList = (!(gson instanceof Gson)
                                    ? gson.fromJson(msg, listType)
                                    : NBSGsonInstrumentation.fromJson(gson, msg, listType));
                            response.data = goodsList;
                        } else {
                            response.code = "0";
                            response.message = JsonUtils.getString(resp, "error");
                        }
                        callback.response(response);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        response.code = "0";
                        callback.response(response);
                    }
                });
    }
}
