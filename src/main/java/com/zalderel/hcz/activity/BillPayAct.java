/*
 * Hosts a payment page in a WebView, loading the URL from an OrderPayBean passed under the
 * "99billpay" extra. Success is detected in two ways: the WebView starting a URL that begins with
 * the bean's success URL, or an order-status query returning code "1". The back key and the back
 * button both start that query. Either success path sets result code 200 and closes; a failed
 * query opens a dialog where the user can stay or exit without a result.
 */
package com.zalderel.hcz.activity;

import app.api.OrderApi;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;
import com.zalderel.hcz.base.ResponseMessage;
import com.zalderel.hcz.bean.OrderPayBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.LinkedHashMap;
import java.util.Map;

public class BillPayAct extends BaseAct implements View.OnClickListener {
	
	private ImageButton backButton;
	private TextView titleText;
	private WebView webView;
	private View cancelDialogView;
	private Button cancelButton;
	private Button exitButton;
	
	private OrderPayBean orderPay;
	/**
	 * Set to true together with result 200 on either success path.
	 */
	private boolean paySucceeded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_billpay_activity);
		
		setupActivity(false);
		
		backButton = (ImageButton) findViewById(R.id.ib_back);
		backButton.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.tv_head_title);
		titleText.setText("快钱支付");
		
		webView = (WebView) findViewById(R.id.billPayWebView);
		initWebView();
		
		cancelDialogView = LayoutInflater.from(this).inflate(R.layout.order_billpay_cancel_view, null);
		// Gives the inflated view a fixed id, since response opens the dialog through
		// cancelDialogView.getId().
		cancelDialogView.setId(10089);
		cancelButton = (Button) cancelDialogView.findViewById(R.id.bt_exit_cancle);
		exitButton = (Button) cancelDialogView.findViewById(R.id.bt_exit);
		cancelButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		addDialogView(cancelDialogView);
		
		if (getIntent() != null) {
			orderPay = (OrderPayBean) getIntent().getSerializableExtra("99billpay");
			// Requires the "99billpay" extra to be present.
			webView.loadUrl(orderPay.getBillPayUrl());
		}
	}
	
	
	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//按照表格适配支持宽度
		settings.setJavaScriptEnabled(true);//设置js
		settings.setSupportZoom(false);//禁止缩放
		settings.setBuiltInZoomControls(false);//是否可以有+和_的按钮
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//禁止缓存
		
		// setDisplayZoomControls exists only from Honeycomb on, so it is guarded by the SDK check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Loading is shown at every page start and hidden when the page finishes or when
				// success is detected.
				showLoading();
				if (!TextUtils.isEmpty(url)) {
					// indexOf returning 0 means the URL starts with the success URL, e.g. a
					// success URL "/ok" matches "/ok?id=1" but not "/x/ok".
					if (url.indexOf(orderPay.getPaySuccessUrl()) == 0) {
						dismissLoading();
						paySucceeded = true;
						setResult(200);
						finish();
					}
					// The superclass is called only for non-empty URLs.
					super.onPageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoading();
				super.onPageFinished(view, url);
			}
		});
	}

	
	@SuppressWarnings("unchecked")
	public void queryOrderStatus() {
		Map<String, String> paramsMap = new LinkedHashMap<String, String>();
		paramsMap.put("order_id", orderPay.getOrder_id());
		
		requestTags.add("queryOrderStatus");
		OrderApi.queryOrderStatus(paramsMap, "queryOrderStatus");
	}
	
	/**
	 * Back does not close the page directly; it asks the server for the order status first, and
	 * response decides what happens.
	 */
	public void handleBackPress() {
		showLoading();
		queryOrderStatus();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean doNext;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBackPress();
			// Returning true consumes the back key, so the default finish does not run.
			doNext = true;
		} else {
			doNext = super.onKeyDown(keyCode, event);
		}
		return doNext;
	}
	

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		switch (v.getId()) {
		case R.id.bt_exit_cancle:
			dismissDialogView();
			break;
		case R.id.bt_exit:
			finish();
			break;
		case R.id.ib_back:
			handleBackPress();
			break;
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see com.zalderel.hcz.base.BaseAct#response(com.zalderel.hcz.base.ResponseMessage)
	 */
	@Override
	public void response(ResponseMessage msg) {
		dismissLoading();
		if ("queryOrderStatus".equals(msg.action)) {
			// Code "1" counts as paid and closes with result 200; any other code shows the
			// stay-or-exit dialog, whose exit button finishes without setting a result.
			if ("1".equals(msg.code)) {
				paySucceeded = true;
				setResult(200);
				finish();
			} else {
				showDialogView(cancelDialogView.getId());
			}
		}
	}
	
}
