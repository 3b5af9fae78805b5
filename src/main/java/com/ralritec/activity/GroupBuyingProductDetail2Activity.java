/*
 * Shows one group-buying product fetched by its ID. onCreate binds the views, reads the cached
 * token, customer and cart count and the ProductID extra, then requests the product; the success
 * callback fills the views through updateView. The quantity editor's callbacks block steps that
 * would go below one, past stock or past the per-person limit. The countdown clock and an end-time
 * check grey out the order button once the sale is over or stock is zero. The order button
 * re-reads the cache, then opens either login or the order screen with customer, product and
 * quantity.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetProductByIDResponse;
import com.ralritec.entity.Product;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.CustomDigitalClock;
import com.ralritec.view.ProductFlipperView;
import com.ralritec.view.ProductNumEditorView;
import com.ralritec.view.ProgressDialog;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.Date;

public class GroupBuyingProductDetail2Activity extends BaseFragmentActivity {
	private ProductFlipperView product_flipper;// 图片
	private TextView product_name;// 商品名称
	private TextView group_price;// 团购价格
	private TextView old_price;// 原价
	private TextView make_group_num;// 每人限购数、
	private TextView sale_num;// 已售
	private CustomDigitalClock product_level_date;// 拼团结束时间
	private ProductNumEditorView product_num_editor;// 商品数量编辑器
	private TextView dispatch_date;
	private TextView product_reserve_date;
	private WebView product_info;// 商品商情
	private Button product_detail_place_order;

	private Customer mCustomer;
	private int currentProductID;// 商品ID
	/**
	 * Null until the product request succeeds: the quantity listener checks for null, but
	 * updateView, function_goShop and function_makeOrder read it directly and so depend on the
	 * fetch having finished.
	 */
	private Product mProduct;
	private ProgressDialog dialog;
	private String token;
	private Integer CartProductNum;
	private LinearLayout ly_pr_desc;
	public PullToRefreshScrollView refresh_scroll_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_buying_product_detail2);
		// initData must run before the fetch because it sets currentProductID from the intent.
		initView();
		initData();
		GetProductByID(currentProductID);
	}

	public void initView() {
		product_flipper = (ProductFlipperView) findViewById(R.id.product_flipper);
		// The params are cast to LinearLayout's, so the flipper must sit in a LinearLayout; its
		// height becomes 240dp converted to pixels.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) product_flipper.getLayoutParams();
		lp.height = Utils.dip2px(this, 240);
		product_flipper.mScale = 1;
		product_flipper.setLayoutParams(lp);
		product_flipper.setScaleType(ImageView.ScaleType.FIT_CENTER);
		product_name = (TextView) findViewById(R.id.product_name);
		group_price = (TextView) findViewById(R.id.group_price);
		product_detail_place_order = (Button) findViewById(R.id.product_detail_place_order);
		old_price = (TextView) findViewById(R.id.old_price);
		// Replacing the paint flags draws the original price struck through while keeping
		// anti-aliasing.
		old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		sale_num = (TextView) findViewById(R.id.sale_num);
		make_group_num = (TextView) findViewById(R.id.make_group_num);
		product_level_date = (CustomDigitalClock) findViewById(R.id.product_level_date);
		ly_pr_desc = (LinearLayout) findViewById(R.id.ly_pr_desc);
		product_reserve_date = (TextView) findViewById(R.id.product_reserve_date);
		ly_pr_desc = (LinearLayout) findViewById(R.id.ly_pr_desc);
		product_num_editor = (ProductNumEditorView) findViewById(R.id.product_num_editor);
		// Each listener method returns true to block the step after showing a toast, or false to
		// let the editor apply it.
		product_num_editor.setSubListener(new ProductNumEditorView.OnSubListener() {
			@Override
			public boolean onSub(int num) {
				// At 1 the decrement is refused, so the quantity never drops below one.
				if (num == 1) {
					GroupBuyingProductDetail2Activity.this.toast("亲,不能再少了");
					return true;
				}
				return false;
			}

			@Override
			public boolean onAdd(int num) {
				// Stock is checked before the limit, and a Limit of 0 skips the limit check: with
				// Stock 5 and Limit 3, num 3 passes the stock test and is stopped by the limit,
				// while with Stock 2, num 2 gets the out-of-stock toast.
				if (mProduct != null && num >= mProduct.Stock) {
					GroupBuyingProductDetail2Activity.this.toast("亲,库存不足");
					return true;
				} else if (mProduct != null && mProduct.Limit != 0 && num >= mProduct.Limit) {
					GroupBuyingProductDetail2Activity.this.toast("亲,不能再多了");
					return true;
				}
				return false;
			}

			@Override
			public boolean onDataChange(int num) {
				return false;
			}
		});
		dispatch_date = (TextView) findViewById(R.id.dispatch_date);
		product_info = (WebView) findViewById(R.id.product_info);
		// A wide viewport with overview mode fits the product HTML to the screen width, and the
		// zoom settings let the user enlarge it.
		product_info.getSettings().setUseWideViewPort(true);
		product_info.getSettings().setLoadWithOverviewMode(true);
		product_info.getSettings().setSupportZoom(true);
		product_info.getSettings().setBuiltInZoomControls(true);
	}

	public void initData() {
		// Also called from function_makeOrder, so it reloads a token and customer that a login
		// made in between may have cached.
		token = mCache.getAsString("token");
		CustomerLoginResponse res = (CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse");
		if (res != null) {
			mCustomer = res.Customer;
		}
		CartProductNum = (Integer) mCache.getAsObject("CartProductNum");
		CartProductNum = CartProductNum == null ? 0 : CartProductNum;
		// Falls back to product ID 1 when the extra is missing.
		currentProductID = getIntent().getIntExtra("ProductID", 1);
	}

	public void updateView() {
		product_flipper.setData(mProduct.getAlbumList());
		product_name.setText(mProduct.ProductName);
		// The group price is the first entry of ProductPriceList, so the list must hold at least
		// one price; the struck-through price comes from getPrice.
		group_price.setText("￥" + mProduct.ProductPriceList.get(0).getPrice());
		old_price.setText("￥" + mProduct.getPrice());
		sale_num.setText("已售: " + mProduct.Sales + "份");
		if (mProduct.Limit > 0)// 为0时表示不限购
			make_group_num.setText("每人限购:" + mProduct.Limit + "份");
		else
			make_group_num.setVisibility(View.GONE);
		// The clock counts down to EndTime as converted by Utils.serverDate2Time; timeEnd greys
		// out the button live, the same way the check below does when the page opens after the
		// end.
		product_level_date.setEndTime(Utils.serverDate2Time(mProduct.EndTime));
		product_level_date.setClockListener(new CustomDigitalClock.ClockListener() {

			@Override
			public void timeEnd() {
				product_detail_place_order.setBackgroundResource(R.color.gray);
				product_detail_place_order.setText("抢购结束");
				product_detail_place_order.setClickable(false);
			}

			@Override
			public void remainFiveMinutes() {
			}
		});
		dispatch_date.setText(mProduct.getDeliveryDate());
		// Wraps the product HTML in a UTF-8 page whose style stretches every image to full width.
		product_info.loadDataWithBaseURL(
				null,
				"<html><head><meta charset=\"utf-8\"><style>img{width:100%;}</style></head><body><center>" + mProduct.Info + "</center>\t</body></html>",
				"text/html", "utf-8", null);
		// 判断是否已经结束
		long nowTime = (new Date()).getTime();
		// An ended sale takes precedence over a sold-out one; if neither holds, the button keeps
		// its layout state.
		if (nowTime >= Utils.serverDate2Time(mProduct.EndTime)) {
			product_detail_place_order.setBackgroundResource(R.color.gray);
			product_detail_place_order.setText("抢购结束");
			product_detail_place_order.setClickable(false);
		} else if (mProduct.Stock == 0) {
			product_detail_place_order.setBackgroundResource(R.color.gray);
			product_detail_place_order.setText("已售罄");
			product_detail_place_order.setClickable(false);
		}
		// Whitespace-only descriptions count as empty and hide the description block.
		if (mProduct.Description != null && !mProduct.Description.trim().equals("")) {
			ly_pr_desc.setVisibility(View.VISIBLE);
			product_reserve_date.setText(mProduct.Description);
		} else {
			ly_pr_desc.setVisibility(View.GONE);
		}
	}

	public void GetProductByID(int ProductID) {
		// The dialog shown here is dismissed first thing in the callback, whatever the outcome.
		dialog = ProgressDialog.createDialog(this);
		dialog.show();
		String url = "http://203.0.113.10:8088/" + "Product/GetProductByID/" + ProductID;
		aq.transformer(new GsonTransformer()).ajax(url, GetProductByIDResponse.class, new AjaxCallback<GetProductByIDResponse>() {

			@Override
			public void callback(String url, GetProductByIDResponse response, AjaxStatus status) {
				dialog.dismiss();
				// IsError 0 means success. Any other outcome, including a null response from a
				// network or parse failure, closes the screen, and the server's ErrorMessage is
				// shown only when a response was parsed.
				if (response != null && response.IsError == 0) {
					mProduct = response.Product;
					// Keeps the ID the server returned rather than the one from the intent.
					currentProductID = mProduct.ProductID;
					updateView();
				} else {
					if (response != null) {
						toast(response.ErrorMessage);
					}
					finish();
				}
			}
		});

	}

	public void function_goShop(View v) {
		Intent intent = new Intent(this, ShopHomeActivity.class);
		intent.putExtra("ShopID", mProduct.ShopID);
		startActivity(intent);
	}

	public void function_makeOrder(View v) {
		// Refreshes token and customer from cache first, so a login finished after this screen
		// opened counts. Without a token the user goes to LoginActivity and must tap again after
		// returning.
		initData();
		if (token == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, GroupBuyingOrderActvity.class);
			intent.putExtra("Customer", mCustomer);
			intent.putExtra("Product", mProduct);
			// Passes the quantity the editor currently holds.
			intent.putExtra("ProductNum", product_num_editor.ProductNum);
			startActivity(intent);
		}
	}
}
