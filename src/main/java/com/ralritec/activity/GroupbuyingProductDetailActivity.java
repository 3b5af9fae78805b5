/*
 * Hosts a web page for a group-buying product in a CWebView and exposes JSObject to its script
 * under the name RalriTec. initData loads the page with the ProductID extra. When the page calls
 * goGroupBuy, the activity checks the cached token and opens either login or the order screen with
 * the cached customer and the Product extra.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.Product;
import com.ralritec.log.CLog;
import com.ralritec.view.CWebView;
import com.cailongwang.R;

public class GroupbuyingProductDetailActivity extends BaseActivity {
	private Product mProduct;
	private CWebView product_detail_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buying_product_detail);
		initView();
		initData();
	}
	 
	public void initView() {
		product_detail_view = (CWebView) findViewById(R.id.product_detail_view);
		product_detail_view.addJavascript(new JSObject(), "RalriTec");
	}

	public void initData() {
		// Defaults to 1 when the intent has no ProductID; the Product extra may be null and is
		// passed on unchanged.
		int ProductID = getIntent().getIntExtra("ProductID", 1);
		mProduct = (Product) getIntent().getSerializableExtra("Product");
		product_detail_view.addJavascript(new JSObject(), "RalriTec");
		product_detail_view.mWebView
		.loadUrl("http://192.168.1.188:8088/pbb/GroupBuying.html?deivcetype=0&Product=" + ProductID);
	}

	class JSObject {
		@JavascriptInterface
		public void goGroupBuy(String json) {
			CLog.e(json);
			String token = mCache.getAsString("token");
			if (token == null) {
				Intent intent = new Intent(GroupbuyingProductDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				CustomerLoginResponse cr = (CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse");
				Customer mCustomer = cr.Customer;
				Intent intent = new Intent(GroupbuyingProductDetailActivity.this, GroupBuyingOrderActvity.class);
				intent.putExtra("Customer", mCustomer);
				intent.putExtra("Product", mProduct);
				startActivity(intent);
			}
		}
	}

}
