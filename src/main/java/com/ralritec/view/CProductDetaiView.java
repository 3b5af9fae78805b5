/*
 * Shows a product in two tabs sharing one embedded web view: the detail tab renders the product's
 * HTML info, and the comment tab loads a remote comment page chosen by product id. After
 * inflation, the tab labels are wired to this view's click handler and a JavaScript bridge is
 * attached. setData must run before either label is clicked, because both branches read mProduct.
 * Each click swaps the highlight between the labels and reloads the web view.
 */
package com.ralritec.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralritec.entity.Product;
import com.cailongwang.R;

import java.util.Arrays;

public class CProductDetaiView extends LinearLayout implements View.OnClickListener {
	private LayoutInflater inflater;
	private View rootView;
	private CWebView2 web;
	private Product mProduct;
	private TextView tx_detail;
	private TextView tx_comment;

	public CProductDetaiView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflater = LayoutInflater.from(getContext());
		// Because this view is passed as the parent and gets the children attached, inflate
		// returns this view, so rootView is the layout itself.
		rootView = inflater.inflate(R.layout.view_xs_product_detail, this);
		initView();
	}

	public void initView() {
		tx_detail = (TextView) rootView.findViewById(R.id.tx_detail);
		tx_detail.setOnClickListener(this);
		tx_comment = (TextView) rootView.findViewById(R.id.tx_comment);
		tx_comment.setOnClickListener(this);
		web = (CWebView2) rootView.findViewById(R.id.web);
		// Scripts in loaded pages reach the JsObject methods through a global named RalriTec.
		web.addJavascriptInterface(new JsObject(), "RalriTec");
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);
	}

	public void setData(Product p) {
		mProduct = p;

		// 重置所有
		tx_detail.setTextColor(Color.parseColor("#c30d23"));
		tx_detail.setBackgroundResource(R.drawable.product_detail_select_bg);
		tx_comment.setTextColor(Color.parseColor("#333333"));
		tx_comment.setBackgroundResource(android.R.color.transparent);
		// The info fragment is wrapped in a UTF-8 page whose style stretches every image to full
		// width.
		web.loadDataWithBaseURL(null,
				"<html><head><meta charset=\"utf-8\"><style>img{width:100%;}</style></head><body><center>"
						+ mProduct.Info + "</center>\t</body></html>",
				"text/html", "utf-8", null);
	}

	class JsObject {
		@JavascriptInterface
		public void ShowPic(String urls) {
			// For example, "a.jpg,b.jpg" yields two entries, while an empty string yields one
			// empty entry.
			final String[] ret = urls.split(",");
			post(new Runnable() {// JS 接口在后台线程调用
				public void run() {
					new ShowPicDialog(getContext(), Arrays.asList(ret)).show();
				}
			});
		}

		@JavascriptInterface
		public void openWifiSetting() {
			Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			getContext().startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The detail tab gets the red text and selected background, and the comment tab is reset,
		// mirroring setData.
		case R.id.tx_detail:
			tx_detail.setTextColor(Color.parseColor("#c30d23"));
			tx_detail
					.setBackgroundResource(R.drawable.product_detail_select_bg);
			tx_comment.setTextColor(Color.parseColor("#333333"));
			tx_comment.setBackgroundResource(android.R.color.transparent);
			web.loadDataWithBaseURL(null,
					"<html><head><meta charset=\"utf-8\"><style>img{width:100%;}</style></head><body><center>"
							+ mProduct.Info + "</center>\t</body></html>",
					"text/html", "utf-8", null);
			break;

		case R.id.tx_comment:
			tx_comment.setTextColor(Color.parseColor("#c30d23"));
			tx_comment
					.setBackgroundResource(R.drawable.product_detail_select_bg);
			tx_detail.setTextColor(Color.parseColor("#333333"));
			tx_detail.setBackgroundResource(android.R.color.transparent);

			// The comment tab loads a server page instead of local HTML, keyed by ProductID.
			web.loadUrl("http://m.store.example/Shop/APPProductComment?deivcetype=0&id="
					+ mProduct.ProductID);
			break;
		}
	}

}
