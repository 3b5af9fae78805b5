/*
 * A WebView that enables JavaScript and sets UTF-8 as the default text encoding. It also installs
 * a plain WebViewClient, so navigations stay inside this view.
 */
package com.ralritec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 已开启JavaScript的WebView, 链接在本控件内打开
 */
@SuppressLint("SetJavaScriptEnabled")
public class CWebView2 extends WebView {

	public CWebView2(Context context) {
		this(context, null);
	}

	public CWebView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDefaultTextEncodingName("utf-8");
		// Without a WebViewClient, clicked links would be handed to an external browser.
		setWebViewClient(new WebViewClient());
	}
}
