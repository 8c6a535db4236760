/*
 * Shows a back button, a fixed title and a WebView with JavaScript enabled that loads SERVER_URL
 * followed by CHAT_PATH.
 */
package com.zalderel.hcz.activity;

import app.common.AppConstants;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.zalderel.hcz.R;
import com.zalderel.hcz.base.BaseAct;

/**
 * 在线客服：在网页中打开商城的客服对话页。
 */
public class Live800Act extends BaseAct implements View.OnClickListener {

	/**
	 * Joined to AppConstants.SERVER_URL with no separator, so SERVER_URL must end with a slash.
	 */
	public static final String CHAT_PATH = "live800/chat";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live800_act);
		setupActivity(true);
		((ImageButton) findViewById(R.id.ib_back)).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_head_title)).setText("在线客服");
		WebView webView = (WebView) findViewById(R.id.wv_live800);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing links
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(AppConstants.SERVER_URL + CHAT_PATH);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		if (v.getId() == R.id.ib_back) {
			finish();
		}
	}
}
