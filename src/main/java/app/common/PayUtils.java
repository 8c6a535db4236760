/*
 * Starts payments through four channels and routes each outcome back into the app's screens.
 * payAlipay runs PayTask on a worker thread and posts its result to payHandler, which opens
 * OrderSuccessAct or OrderPayAct and then closes the purchase screens. payBill and payUnionPay
 * hand off to another activity, and payWechat sends a PayReq through IWXAPI. The static
 * currentActivity is shared state: the Alipay, bill and UnionPay entry points set it, and
 * onPaySuccess, onPayFailed and the handler need it set before they run.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zalderel.hcz.R;
import com.zalderel.hcz.activity.BillPayAct;
import com.zalderel.hcz.activity.ConfirmOrderAct;
import com.zalderel.hcz.activity.GoodsDetailsAct;
import com.zalderel.hcz.activity.OrderPayAct;
import com.zalderel.hcz.activity.OrderSuccessAct;
import com.zalderel.hcz.activity.ShoppingCarAct;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.MyApplication;
import com.zalderel.hcz.bean.OrderPayBean;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.uppay.PayActivity;

import java.security.SecureRandom;

import app.analytics.AppInitializer;
import app.unionpay.UnionPayHelper;

public class PayUtils {
    private static final String EMPTY_TEXT = "";
    /**
     * Activity that started the latest payment; result handling opens the next screen from it, and
     * finishPayActivities closes it.
     */
    private static BaseAct currentActivity;

    /**
     * Created with no Looper argument, so handleMessage runs on the Looper of the thread that
     * loads PayUtils.
     */
    private static Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            PayResult result = (PayResult) message.obj;
            // 1001 is the what code set by payAlipay's worker thread. Only the status string
            // "9000" leads to onPaySuccess; any other status, including an empty result, is
            // reported through AppInitializer.reportEvent and sent to onPayFailed.
            if (message.what == 1001) {
                if ("9000".equals(result.getResultStatus())) {
                    onPaySuccess(result.getOrderId(), result.getAmount(), currentActivity.getResources().getString(R.string.order_pay_ali));
                } else {
                    if (currentActivity != null) {
                        String eventMessage = "errorAlipayEvent:code=" + result.getResultStatus() + ":result=" + result.getMemo() + ":orderID=" + result.getOrderId();
                        AppInitializer.reportEvent(currentActivity, eventMessage);
                    }
                    LogUtils.error("PayUtils", EMPTY_TEXT);
                    onPayFailed(result.getOrderId());
                }
                // Runs after either outcome, closing the product and cart screens and
                // currentActivity.
                finishPayActivities(currentActivity);
            }
        }
    };

    public static void payAlipay(Activity activity, OrderPayBean order) {
        payAlipay(activity, order, payHandler);
    }

    /**
     * Draws 16 fresh bytes from SecureRandom and turns them into a string with
     * HexMd5Util.digestHex, so each request carries a new nonce.
     */
    private static String generateNonceStr() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return HexMd5Util.digestHex(bytes);
    }

    private static long currentTimeSeconds() {
        // Whole seconds since the epoch, the form used for timeStamp.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * prepayId is copied as given, packagePrepayId gets the "prepay_id=" prefix for packageValue,
     * and sign is passed through unchanged; only nonceStr and timeStamp are made here. This path
     * does not set currentActivity.
     */
    public static void payWechat(Activity activity, String prepayId, String packagePrepayId, String sign) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
        PayReq req = new PayReq();

        msgApi.registerApp("*****");

        req.appId = "*****";
        req.partnerId = "****";
        req.prepayId = prepayId;
        req.packageValue = "prepay_id=" + packagePrepayId;
        req.nonceStr = generateNonceStr();
        req.timeStamp = String.valueOf(currentTimeSeconds());
        req.sign = sign;

        msgApi.registerApp("*****");
        msgApi.sendReq(req);
    }

    public static void payBill(Activity activity, OrderPayBean data) {
        currentActivity = (BaseAct) activity;
        Intent intent = new Intent(activity, BillPayAct.class);
        intent.putExtra("99billpay", data);
        // The result comes back to activity's onActivityResult under request code 1005, not
        // through payHandler.
        activity.startActivityForResult(intent, 1005);
    }

    /**
     * PayTask.pay blocks, so it runs on a new thread; handler then receives what 1001 with a
     * PayResult built from the result, orderId and totalAmount. activity must be a BaseAct, or the
     * cast throws ClassCastException, which the catch below logs.
     */
    public static void payAlipay(final Activity activity, final OrderPayBean data, final Handler handler) {

        try {
            currentActivity = (BaseAct) activity;
            final String orderId = data.getOrder_id();
            final String totalAmount = data.getTotal_amount();
            final String sign = data.getSign();
            Thread payThread = new Thread() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(activity);
                    String result = alipay.pay(sign);
                    LogUtils.info("PayUtils", EMPTY_TEXT + result + ",orderId=" + orderId + ",orderMoney=" + totalAmount);
                    // A null or empty result becomes empty text before PayResult is built.
                    if (TextUtils.isEmpty(result)) {
                        result = EMPTY_TEXT;
                    }
                    PayResult payResult = new PayResult(result, orderId, totalAmount);
                    Message msg = new Message();
                    msg.what = 1001;
                    msg.obj = payResult;
                    handler.sendMessage(msg);
                }
            };
            payThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("PayUtils", EMPTY_TEXT);
        }
    }

    /**
     * When startPay returns 2 or -1, a dialog offers to install the payment plugin; both buttons
     * then start PayActivity with tn, and the negative button installs the plugin first. Any other
     * return value shows nothing here.
     */
    public static void payUnionPay(final Activity activity, final String tn) {
        currentActivity = (BaseAct) activity;

        int result = UnionPayHelper.startPay(activity, null, null, tn, "");
        if (result == 2 || result == -1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("");
            builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UnionPayHelper.installPlugin(activity);
                    UnionPayHelper.startPayActivity(activity, PayActivity.class, null, null, tn, "");
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    UnionPayHelper.startPayActivity(activity, PayActivity.class, null, null, tn, "");
                }
            });
            builder.create().show();
        }
    }

    /**
     * Opens OrderSuccessAct with the order id, amount and payment-type label, so currentActivity
     * must already be set. An OrderPayAct is finished here and again in finishPayActivities, which
     * also closes the detail and cart screens.
     */
    public static void onPaySuccess(String order_id, String money, String order_type_value) {
        Intent intent = new Intent(currentActivity, OrderSuccessAct.class);
        intent.putExtra("order_id", order_id);
        intent.putExtra("order_money", money);
        intent.putExtra("order_value", order_type_value);
        currentActivity.startActivity(intent);
        if (currentActivity.getClass().getName().equals(OrderPayAct.class.getName())) {
            currentActivity.finish();
        }
        finishPayActivities(currentActivity);
    }

    /**
     * Reopens OrderPayAct with flag "false", the order id and ConfirmOrderAct as source, then
     * closes the purchase screens.
     */
    public static void onPayFailed(String order_id) {
        Intent intent = new Intent(currentActivity, OrderPayAct.class);
        intent.putExtra("flag", "false");
        intent.putExtra("order_id", order_id);
        intent.putExtra("source", ConfirmOrderAct.class.getName());
        currentActivity.startActivity(intent);
        finishPayActivities(currentActivity);
    }

    /**
     * Finishes any open GoodsDetailsAct and ShoppingCarAct found through
     * MyApplication.findActivity, then finishes activity. It also stores activity as
     * currentActivity, so a null argument clears that field.
     */
    public static void finishPayActivities(Activity activity) {
        currentActivity = (BaseAct) activity;
        if (MyApplication.findActivity(GoodsDetailsAct.class.getName()) != null) {
            MyApplication.findActivity(GoodsDetailsAct.class.getName()).finish();
        }
        if (MyApplication.findActivity(ShoppingCarAct.class.getName()) != null) {
            MyApplication.findActivity(ShoppingCarAct.class.getName()).finish();
        }
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }
}
