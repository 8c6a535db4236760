/*
 * Lets the user pick a payment method for one order and starts that payment. onCreate reads flag,
 * order_id and source from the launching Intent. A flag of "false" goes straight to the failure
 * state and asks the server to cancel the order. With a method chosen, the pay button calls
 * submitOrder, and its "order_pay" reply in response hands the returned OrderPayBean to the
 * PayUtils call for that method. The "alipay" result comes back through payHandler and the other
 * two through onActivityResult, each reporting to PayUtils.onPaySuccess or onPayFailed.
 */
package com.zalderel.hcz.activity;

import app.common.LogUtils;
import app.common.PayUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AppInitializer;

import app.api.OrderApi;
import app.common.PayResult;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.OrderPayBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class OrderPayAct extends BaseAct implements View.OnClickListener{

	public static final String TAG = "OrderPayAct";
	
	/**
	 * 返回按钮
	 */
	private ImageButton ibBack;
	
	/**
	 * 最上面的Title
	 */
	private TextView tvHeadTitle;
	
	/**
	 * 立即支付
	 */
	private Button btOrderDetails;
	
	/**
	 * 选择支付方式
	 */
	private LinearLayout llPayContent;
	
	/**
	 * 选择支付方式时的遮罩
	 */
	private View vVoucherShadow;
	
	/**
	 * 支付类型的说明
	 */
	private TextView tvPayType;
	
	/**
	 * 支付失败的提示
	 */
	private TextView tvPayFailure;
	
	/**
	 * 支付宝支付
	 */
	private LinearLayout llAliPay;
	
	/**
	 * Row for the "unionpay" method; a click on it or on ibUnionpay selects that key.
	 */
	private LinearLayout llUnionpay;
	
	private ImageButton ibAliPay;
	
	private ImageButton ibUnionpay;
	
	/**
	 * 订单号
	 */
	private String orderId = null;
	
	private String payDescription = null;
	
	/**
	 * 选择的支付方式
	 */
	private String payType;
	/**
	 * 支付方式选择面板是否隐藏
	 */
	private boolean payContentHidden = true;
	
	/**
	 * 支付成功还是失败的重新支付标记
	 */
	private String flag;
	/**
	 * 支付接口返回的数据
	 */
	private OrderPayBean orderPayBean;
	
	/**
	 * 支付方式对应的选择按钮
	 */
	private HashMap<String, ImageButton> payButtons;
	
	/**
	 * 支付宝支付是否已发起
	 */
	private boolean aliPayStarted = false;
	
	/**
	 * 快钱支付
	 */
	private LinearLayout llC99billpay;
	
	private ImageButton ibC99billpay;
	
	/**
	 * Maps each pay-type key to the display name used by showPayTypeLabel; filled in initViews
	 * with the same three keys as payButtons.
	 */
	private HashMap<String, String> payTypeNames;
	
	/**
	 * Receives the "alipay" result posted after PayUtils.payAlipay. msg.obj is cast to PayResult
	 * before the switch, so every message sent here must carry one or null. Only what == 1001 is
	 * handled, and other codes are ignored.
	 */
	private Handler payHandler = new Handler() {
	    	public void handleMessage(Message msg) {
	    	    PayResult resultList = (PayResult)msg.obj;
	            switch (msg.what) {
	            case 1001:
	                String resultStatus = resultList.getResultStatus();
	                // Only the exact status "9000" counts as success. Any other status, null
	                // included, reports an analytics event with the code, memo and order id, then
	                // takes the failure path.
	                if ("9000".equals(resultStatus)) {
	                	LogUtils.error(TAG, orderId + "支付页面支付成功－－－－－－－－－－－－" + payDescription);
	                	PayUtils.onPaySuccess(resultList.getOrderId(), resultList.getAmount(), getResources().getString(R.string.order_pay_ali));
	                } else {
                    AppInitializer.reportEvent(OrderPayAct.this,"errorAlipayEvent:code="+resultStatus+":result="+resultList.getMemo()+":orderID="+resultList.getOrderId());
                    // cancelOrder switches the title to the failure text and shows tvPayFailure
                    // before the toast appears.
                    cancelOrder();
                    showToast("支付失败，请重新支付", false);
	                }
	                break;
	            }
	        };
	};
	
	/**
	 * 来源页面，不为空时返回订单详情
	 */
	private String source = null;
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.order_pay_main);
		
		Intent inData = getIntent();
		if(inData != null) {
			// Each extra is copied only when present, so a missing one leaves the field null.
			if(inData.getStringExtra("flag") != null) {
		        flag = inData.getStringExtra("flag");
		    }
		    if(inData.getStringExtra("order_id") != null) {
		        orderId = inData.getStringExtra("order_id");
		    }
		    source = inData.getStringExtra("source");
		    
		    // initViews must run before cancelOrder below, which writes to tvHeadTitle and
		    // tvPayFailure.
		    initViews();
		    
		    setupActivity(true);
		    // Only the exact string "false" takes the failure path; a null or any other flag shows
		    // the normal payment title.
		    if("false".equals(flag)) {
		        cancelOrder();
		    } else {
		        tvHeadTitle.setText("支付");
		    }
		} else {
			// With no Intent there is no order id, so the screen closes at once.
			finish();
		}
	}
	
	private void initViews() {
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		
		ibBack.setOnClickListener(this);
		
		tvHeadTitle = (TextView) findViewById(R.id.tv_head_title);
		
		btOrderDetails = (Button) findViewById(R.id.bt_order_details_btn);
		btOrderDetails.setText("立即支付");
		btOrderDetails.setOnClickListener(this);
		
		LinearLayout llSelectPayType = (LinearLayout) findViewById(R.id.ll_select_pay_type);
		llSelectPayType.setOnClickListener(this);
		
		llPayContent = (LinearLayout) findViewById(R.id.ll_pay_content);
		
		vVoucherShadow = findViewById(R.id.v_voucher_shadow);
		
		tvPayType = (TextView) findViewById(R.id.tv_pay_type);
		
		llAliPay = (LinearLayout) findViewById(R.id.ll_ali_pay);
		llAliPay.setOnClickListener(this);
		
		llUnionpay = (LinearLayout) findViewById(R.id.ll_unionpay);
		llUnionpay.setOnClickListener(this);
		
		llC99billpay = (LinearLayout) findViewById(R.id.ll_c_99billpay);
		llC99billpay.setOnClickListener(this);
		llC99billpay.setVisibility(View.VISIBLE);
		
		ibAliPay = (ImageButton) findViewById(R.id.ib_ali_pay);
		ibAliPay.setOnClickListener(this);
		
		ibUnionpay = (ImageButton) findViewById(R.id.ib_unionpay);
		ibUnionpay.setOnClickListener(this);
		
		ibC99billpay = (ImageButton) findViewById(R.id.ib_c_99billpay);
		ibC99billpay.setOnClickListener(this);
		
		// Keys here must match the strings passed to selectPayType, which are also sent as the
		// payment value by submitOrder. selectPayType walks this map to check one icon and uncheck
		// the rest.
		payButtons = new HashMap<String, ImageButton>();
		payButtons.put("alipay", ibAliPay);
		payButtons.put("unionpay", ibUnionpay);
		payButtons.put("99billpay", ibC99billpay);
		
		payTypeNames = new HashMap<String, String>();
		payTypeNames.put("alipay", getResources().getString(R.string.order_pay_ali));
		payTypeNames.put("unionpay", getResources().getString(R.string.order_unionpay));
		payTypeNames.put("99billpay", getResources().getString(R.string.order_99billpay));
		
		tvPayFailure = (TextView) findViewById(R.id.tv_pay_failure);
	}
	
	/**
	 * 支付失败或者是支付过程中取消支付的取消订单
	 */
	private void cancelOrder() {
		tvHeadTitle.setText("支付失败");
		tvPayFailure.setVisibility(View.VISIBLE);
		
		// Insertion order is kept for the request; flag is always sent as "2" and the order id may
		// be null if no extra was given.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("member_id", getUserInfo().getMember_id());
		params.put("flag","2" );
		params.put("order_id", orderId);
		
		// The tag is recorded before the call, and response later matches the reply by the same
		// action string.
		requestTags.add("cancelOrder");
		
		OrderApi.cancelOrder(params, "cancelOrder");
	}
	
	
	@Override
	public void response(ResponseMessage msg) {
		// Replies are told apart by action: "order_pay" comes from submitOrder and "cancelOrder"
		// from cancelOrder.
		if("order_pay".equals(msg.action)) {
			// Code "1" is success. The bean is kept in orderPayBean because onActivityResult later
			// reads its order id and amount.
			if("1".equals(msg.code)){
				orderPayBean = (OrderPayBean) msg.getData();
				
				// If payType matches none of the three keys, nothing is launched, though loading
				// is still dismissed below.
				if("alipay".equals(payType)) {
					aliPayStarted = true;
					PayUtils.payAlipay(this, orderPayBean, payHandler);//支付宝支付
				}else if("unionpay".equals(payType)){
					PayUtils.payUnionPay(this, orderPayBean.getTn());//银联支付
				}else if("99billpay".equals(payType)){
					PayUtils.payBill(this, orderPayBean);//快钱支付
				}
			} else {
				if(!TextUtils.isEmpty(msg.getMessage())) {
					showToast(msg.getMessage(), false);
				}
			}
			// Runs on success and failure alike, pairing with showLoading in submitOrder.
			dismissLoading();
		} else if("cancelOrder".equals(msg.action)) {
			if("1".equals(msg.code)){
			}
		}
	}
	
	/**
	 * 返回
	 */
	private void goBack() {
		// Any non-null source, whatever its value, opens OrderDetailsAct for the same order before
		// this screen finishes. Without a source the screen simply finishes.
		if(source != null) {
			Intent intent = new Intent(OrderPayAct.this, OrderDetailsAct.class);
			intent.putExtra("order_id", orderId);
			intent.putExtra("source", OrderPayAct.class.getName());
			startActivity(intent);
		}
		
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtils.info(TAG, "拦截返回键");
		// Back goes through goBack, and every key, back included, is then passed on to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
	    NBSEventTrace.onClickEvent(v);
	    switch(v.getId()) {
	    
	    case R.id.ib_back://返回按钮
	        goBack();
	        break;
	    case R.id.ll_select_pay_type:
	        // Passing the current hidden flag toggles the panel: a hidden panel is shown and a
	        // shown one is hidden.
	        setPayContentVisible(payContentHidden);
	        break;
	    case R.id.ll_ali_pay: //支付宝支付
	    case R.id.ib_ali_pay:
	        selectPayType("alipay");
	        break;
	    case R.id.ll_unionpay://银联支付
	    case R.id.ib_unionpay:
	        selectPayType("unionpay");
	        break;
	    case R.id.ll_c_99billpay://快钱支付
	    case R.id.ib_c_99billpay:
	    	selectPayType("99billpay");
	    	break;
	    case R.id.bt_order_details_btn://立即支付
	        // Paying is blocked until selectPayType has set payType.
	        if(payType == null) {
	            showToast("请选择支付方式！", false);
	        } else {
	        	submitOrder();
	        }
	        break;
	    }
	}
	
	/**
	 * 提交订单支付请求
	 */
	public void submitOrder() {
		// This indicator is dismissed in response when the "order_pay" reply arrives.
		showLoading();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("member_id", getUserInfo().getMember_id());
		params.put("order_rel", orderId);
		params.put("payment", payType);
		
		requestTags.add("order_pay");
		
		OrderApi.saveAppOrder(params, "order_pay");
	}
	
	/**
	 * 点击支付选择类型
	 * 
	 * @param payType
	 */
	private void selectPayType(String payType) {
	    // Picking the current method again skips the icon and label update but still closes the
	    // panel. For example, with payType "alipay", choosing "unionpay" checks ibUnionpay,
	    // unchecks the other two and relabels; choosing "alipay" only hides the panel.
	    if(!payType.equals(this.payType)) {
	        for(Map.Entry<String, ImageButton> entry : payButtons.entrySet()) {
	            String key = entry.getKey().toString();
	            ImageButton ibButton = entry.getValue();
	            
	            if(payType.equals(key)) {
	            	ibButton.setImageResource(R.drawable.address_yes);
	            } else {
	            	ibButton.setImageResource(R.drawable.address_no);
	            }
	        }
	        
	        this.payType = payType;
	        
	        showPayTypeLabel(payTypeNames.get(payType));
	    }
	    setPayContentVisible(false);
	}
	
	/**
	 * 选择支付类型的标签说明
	 * 
	 * @param payName
	 */
	private void showPayTypeLabel(String payName) {
	    // Only the method name is wrapped in the colored font tag. A null name would be
	    // concatenated as the text null.
	    String html = "支付方式：<font color='#ec5043'>"+payName+"</font>";
	    tvPayType.setText(Html.fromHtml(html));
	}
	
	/*********************************选择支付的透明浮动布局*********************************/
    /**
     * 选择付款方式的透明布局浮动显示或隐藏
     * @param visible
     */
    private void setPayContentVisible(boolean visible) {
        // payContentHidden is kept in step with the visibility so the next ll_select_pay_type
        // click toggles correctly. The shadow view is shown and hidden together with the panel.
        if(visible) {
            llPayContent.setVisibility(View.VISIBLE);
            vVoucherShadow.setVisibility(View.VISIBLE);
            
            payContentHidden = false;
        } else {
            llPayContent.setVisibility(View.GONE);
            vVoucherShadow.setVisibility(View.GONE);
            
            payContentHidden = true;
        }
    }
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	// Request code 1005 is handled as the "99billpay" result, where resultCode 200 reports
    	// success and any other code reports failure. Every other request code is read as the
    	// "unionpay" result. Both branches read orderPayBean, which response sets.
    	if(requestCode == 1005) { 
    		if(resultCode != 200) { 
    			//失败 
    			PayUtils.onPayFailed(orderPayBean.getOrder_id());
    		} else { 
    			//成功 
    			PayUtils.onPaySuccess(orderPayBean.getOrder_id(), orderPayBean.getTotal_amount(), getResources().getString(R.string.order_99billpay));
    		} 
    	} else { 
    		// A null result Intent returns without reporting anything.
    		if (data == null) { 
    			return; 				
    		} 
    		Bundle extras = data.getExtras(); 
    		String result = extras.getString("pay_result"); 
    		// pay_result is compared ignoring case. "fail" and "cancel" both report failure, and
    		// any other value reports nothing.
    		if (result.equalsIgnoreCase("success")) { 
    			PayUtils.onPaySuccess(orderPayBean.getOrder_id(), orderPayBean.getTotal_amount(), getResources().getString(R.string.order_unionpay));//银联卡支付
    		} else if (result.equalsIgnoreCase("fail")) { 
    		    PayUtils.onPayFailed(orderPayBean.getOrder_id());
    		} else if (result.equalsIgnoreCase("cancel")) { 
    		    PayUtils.onPayFailed(orderPayBean.getOrder_id());
    		} 
    	} 
    } 
}
