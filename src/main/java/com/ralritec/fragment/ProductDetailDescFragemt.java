/*
 * Renders a product's HTML description inside a CWebView2 created in code, with zoom enabled and a
 * default zoom chosen from the screen density. updateView wraps the description in a minimal page
 * that centres it and stretches images to full width.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.ralritec.entity.Product;
import com.ralritec.view.CWebView2;
import com.cailongwang.R;

@SuppressLint("ValidFragment")
public class ProductDetailDescFragemt extends BaseFragment {
	
	private Product mProduct;
	private CWebView2 product_info;
	
	public ProductDetailDescFragemt() {
	}
	
	public ProductDetailDescFragemt(Product mProduct) {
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
	
	@SuppressWarnings("deprecation")
	public void initView(View rootView) {
		LinearLayout ly = (LinearLayout)rootView.findViewById(R.id.ly_product_info);
		product_info = new CWebView2(rootView.getContext());
		product_info.getSettings().setUseWideViewPort(true);
		product_info.getSettings().setLoadWithOverviewMode(true);
		product_info.getSettings().setSupportZoom(true);
		product_info.getSettings().setBuiltInZoomControls(true);

		// 按屏幕密度设置默认缩放
		DisplayMetrics metrics = new DisplayMetrics();   
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		// Only exact density values are matched: 120 gives CLOSE, 160 MEDIUM, 213, 240 and 320
		// FAR, and any other value, such as 480, falls back to MEDIUM.
		int mDensity = metrics.densityDpi; 
		if (mDensity == 120) { 
		product_info.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE); 
		} else if (mDensity == 160) { 
			product_info.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); 
		} else if(mDensity == 240) { 
			product_info.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR); 
		}else if(mDensity == 320) { 
			product_info.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR); 
		}else if(mDensity == 213) { 
			product_info.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR); 
		}else { 
			product_info.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM); 
		}
		// Single-column layout together with overview mode fits wide description content to the
		// screen width.
		product_info.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		ly.addView(product_info);
	}
	
	public void updateView() {
		if (mProduct == null)
			return;
		// The base URL is null, so the markup is shown as a standalone page; a null product leaves
		// the view empty.
		product_info.loadDataWithBaseURL(null, "<html><head><meta charset=\"utf-8\"><style>img{width:100%;}</style></head><body><center>"+mProduct.Info+"</center>	</body></html>", "text/html", "utf-8", null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The web view is torn down together with the fragment and must not be used after
		// onDestroy.
		product_info.removeAllViews();
		product_info.destroy();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
