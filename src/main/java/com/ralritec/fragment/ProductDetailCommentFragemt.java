/*
 * Shows a product's comments by loading a remote page for its ProductID into a CWebView2 built in
 * code. A JavaScript bridge named RalriTec lets the page open a picture viewer or the wireless
 * settings screen. The web view is destroyed together with the fragment.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.ralritec.entity.Product;
import com.ralritec.log.CLog;
import com.ralritec.view.CWebView2;
import com.ralritec.view.ShowPicDialog;
import com.cailongwang.R;

import java.util.Arrays;

@SuppressLint("ValidFragment")
public class ProductDetailCommentFragemt extends BaseFragment {
	
	private Product mProduct;
	private CWebView2 product_comment;
	
	public ProductDetailCommentFragemt() {
	}
	
	public ProductDetailCommentFragemt(Product mProduct) {
		this.mProduct = mProduct;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_product_detail_comment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		updateView();
	}
	
	public void initView(View rootView) {
	    LinearLayout ly = (LinearLayout)rootView.findViewById(R.id.ly_product_detail_comment);
		product_comment = new CWebView2(rootView.getContext());
		// Registered before any page loads so the page's scripts can call JsObject's methods under
		// the name RalriTec.
		product_comment.addJavascriptInterface(new JsObject(), "RalriTec");
		product_comment.getSettings().setUseWideViewPort(true);
		product_comment.getSettings().setLoadWithOverviewMode(true);
		ly.addView(product_comment);
	}
	
	public void updateView() {
		// Without a product nothing is loaded and the web view stays blank.
		if (mProduct == null)
			return;
		CLog.e(mProduct.Info);
		product_comment.loadUrl("http://m.shop.example/Shop/APPProductComment?deivcetype=0&id="+mProduct.ProductID);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		product_comment.removeAllViews();
		product_comment.destroy();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	// 供页面JS调用的接口
	class JsObject {
	    @JavascriptInterface
	    public void ShowPic(String urls) {
	        // The page passes picture addresses as one comma-separated string; for example
	        // "a.jpg,b.jpg" becomes a two-entry list for the dialog.
	        final String[] ret = urls.split(",");
	        getActivity().runOnUiThread(new Runnable() {// JS 接口在后台线程调用
	            public void run() {
	                new ShowPicDialog(getActivity(),  Arrays.asList(ret)).show();
	            }
	        });
	    }

	    @JavascriptInterface
	    public void openWifiSetting() {
	        // Opens the system wireless settings screen from this fragment by its action string.
	        Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
	        startActivity(intent);
	    }
	}
}
