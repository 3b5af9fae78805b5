/*
 * Shows a fixed after-sales page from the app's assets in a WebView that is created in code and
 * added to the layout's container. The product passed in is only logged, and the same page is
 * loaded for every product.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ralritec.entity.Product;
import com.ralritec.log.CLog;
import com.cailongwang.R;

@SuppressLint("ValidFragment")
public class ProductDetailAfterServiceFragemt extends BaseFragment {
	
	private Product mProduct;
	private WebView product_info;
	
	public ProductDetailAfterServiceFragemt() {
	}
	
	public ProductDetailAfterServiceFragemt(Product mProduct) {
		this.mProduct = mProduct;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_product_detail_desc, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		updateView();
	}
	
	public void initView(View rootView) {
		
		LinearLayout ly = (LinearLayout)rootView.findViewById(R.id.ly_product_info);
		// The WebView scales the page to the screen width with a single-column layout; initView
		// must run before updateView, which loads into it.
		product_info = new WebView(rootView.getContext());
		product_info.getSettings().setUseWideViewPort(true);
		product_info.getSettings().setLoadWithOverviewMode(true);
		product_info.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ly.addView(product_info);
	}
	
	public void updateView() {
		if (mProduct != null) {
			CLog.e(mProduct.Info);
		}
		product_info.loadUrl("file:///android_asset/afterService/after_service.html");
	}
}
