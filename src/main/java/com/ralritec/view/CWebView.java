/*
 * Wraps a CWebView2 that fills this FrameLayout. mWebView is public so callers can load pages on
 * it directly, and addJavascript simply forwards to it.
 */
package com.ralritec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * 包含一个已开启JavaScript的WebView(mWebView)的容器
 */
public class CWebView extends FrameLayout {

	public WebView mWebView;

	public CWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWebView = new CWebView2(context);
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Exposes the given object to page scripts under the given name.
	 */
	@SuppressLint("JavascriptInterface")
	public void addJavascript(Object jsObject, String name) {
		mWebView.addJavascriptInterface(jsObject, name);
	}
}
