/*
 * Shows a topic web page whose URL comes from the "URL" extra, inside a CWebView2 that is added to
 * the content layout at runtime. It exposes a JS bridge named "RalriTec" so the page can open the
 * wireless settings or native screens. initView must run before initData, because initData loads
 * the URL into the web view that initView creates.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.ralritec.view.CWebView2;
import com.cailongwang.R;

/**
 * 专题 html
 */
public class SubjectActivity extends BaseActivity {

	/** 专题地址 */
	private String url = "";
	
	private LinearLayout content;
	private CWebView2 webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject);
		initView();
		initData();
	}

	public void initView() {
		content = (LinearLayout) findViewById(R.id.content);
		webView = new CWebView2(this);
		WebSettings settings = webView.getSettings();
		// The wide viewport combined with overview mode makes the page fit the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// 设置网页支持JS 方法
		webView.addJavascriptInterface(new JsObject(), "RalriTec");
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(p);
		content.addView(webView);
	}
	
	public void initData() {
		url = getIntent().getStringExtra("URL");
		webView.loadUrl(url);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.removeAllViews();
		webView.destroy();
	}
	
	/** WebView JS方法体 */
	class JsObject {
		@JavascriptInterface
		public void openWifiSetting() {
			Intent intent = new Intent( Settings.ACTION_WIRELESS_SETTINGS );
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void call(String functionName, String data) {
			// For "p", "c" and "s", data must be a decimal integer string, because
			// Integer.parseInt throws NumberFormatException otherwise. For example, call("p",
			// "123") opens product detail with ProductID 123. Unknown names do nothing.
			if (functionName.equals("p")) {
				// JS 调用 商品详情 
				Intent intent = new Intent(SubjectActivity.this,
						CommonProductDetail2Activity.class);
				intent.putExtra("ProductID", Integer.parseInt(data));
				startActivity(intent);
			} else if (functionName.equals("c")) {
				// JS 调用 商品列表 根据分类
				Intent intent = new Intent(SubjectActivity.this,
						CommonProductListActivity.class);
				intent.putExtra("CategoryID", Integer.parseInt(data));
				startActivity(intent);
			} else if (functionName.equals("s")) {
				// JS 调用 店铺主页
				Intent intent = new Intent(SubjectActivity.this,
						ShopHomeActivity.class);
				intent.putExtra("ShopID", Integer.parseInt(data));
				startActivity(intent);
			} else if (functionName.equals("k")) {
				// JS 调用 商品列表 根据关键字
				Intent intent = new Intent(SubjectActivity.this,
						CommonProductListActivity.class);
				// For "k" the data string is passed as the search keywords without conversion.
				intent.putExtra("Keywords", data);
				startActivity(intent);
			}
		}
	}
}
