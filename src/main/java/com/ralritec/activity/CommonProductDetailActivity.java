/*
 * Shows a product page in an embedded web view and turns the page's selections into cart and order
 * actions. The page's JavaScript calls the JSObject bridge, and setOrderInfo fills
 * currentProductID and currentQuantity, which every cart and order method reads. Until the page
 * calls it, the quantity stays 0 and every add is refused. With no cached token the cart lives in
 * the local cache; otherwise it is posted to the server. CartProductNum mirrors the cached item
 * count, and updateView redraws the cart badge from it after each successful add.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.MainActivity;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetPreCreateOrderInfoResponse;
import com.ralritec.entity.InsertCartRequest;
import com.ralritec.entity.InsertCartResponse;
import com.ralritec.entity.InsertCartsRequest;
import com.ralritec.entity.InsertFavoriteResponse;
import com.ralritec.log.CLog;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.BadgeView;
import com.ralritec.view.CWebView;
import com.cailongwang.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonProductDetailActivity extends BaseActivity {

	private LinearLayout cart_layout;
	private BadgeView buyNumView;

	/**
	 * Written only by JSObject.setOrderInfo from the page.
	 */
	private int currentProductID;
	private int currentQuantity;
	private String currentDeliveryDate;

	private CWebView product_detail_view;
	private Button shopCart;
	private String token;

	/**
	 * Running total of added quantities, persisted under "CartProductNum" so later screens read
	 * the same count; boxed because the cache may hold nothing.
	 */
	private Integer CartProductNum;
	private Customer mCustomer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_product_detail);

		// initView must run first because initData registers the bridge on product_detail_view,
		// and updateView needs CartProductNum loaded by initData.
		initView();
		initData();
		updateView();
	}

	public void initView() {
		shopCart = (Button) findViewById(R.id.product_detail_cart);
		cart_layout = (LinearLayout) findViewById(R.id.cart_layout);
		product_detail_view = (CWebView) findViewById(R.id.product_detail_view);
		// The badge is attached to cart_layout and stays hidden until updateView calls show.
		buyNumView = new BadgeView(this, cart_layout);
		buyNumView.setTextColor(Color.parseColor("#c30d23"));
		buyNumView.setBackgroundColor(Color.TRANSPARENT);
		buyNumView.setTextSize(10.0f);

	}

	public void initData() {

		// A null token means not logged in; function_addCart branches on this value, read once at
		// creation.
		token = mCache.getAsString("token");

		CustomerLoginResponse res = (CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse");
		if (res != null) {
			mCustomer = res.Customer;
		}

		CartProductNum = (Integer) mCache.getAsObject("CartProductNum");
		// Null becomes 0 so the += in the add methods never unboxes null.
		CartProductNum = CartProductNum == null ? 0 : CartProductNum;
		int ProductID = getIntent().getIntExtra("ProductID", 1);
		// The bridge is registered before loadUrl so page scripts can reach "RalriTec" as soon as
		// they run.
		product_detail_view.addJavascript(new JSObject(), "RalriTec");
		product_detail_view.mWebView.loadUrl("http://192.168.1.188:8088/pbb/ProductDetails.html?deivcetype=0&Product=" + ProductID);
	}

	public void updateView() {
		// set cart bubble
		if (CartProductNum != 0) {
			if (CartProductNum > 99) {
				buyNumView.setText("99+");
			} else {
				buyNumView.setText("+" + CartProductNum);
			}
			buyNumView.setBadgePosition(2);
			buyNumView.show();
		}
	}

	public void addFavorite(int ProductID) {
		// Re-reads the token from the cache instead of the field, so a login after onCreate is
		// seen here.
		String token = mCache.getAsString("token");
		if (token == null) {
			toast("亲，请先登录!");
			return;
		}
		CustomerLoginResponse mCustomerLoginResponse = (CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse");
		Customer mCustomer = mCustomerLoginResponse.Customer;
		HashMap<String, Object> request2 = new HashMap<String, Object>();
		HashMap<String, Object> Favorite = new HashMap<String, Object>();
		request2.put("Favorite", Favorite);
		Favorite.put("CustomerID", mCustomer.CustomerID);
		Favorite.put("Type", 2);
		Favorite.put("RecordID", ProductID);
		// Only a non-null response with IsError == 0 gives feedback; a failed request or an error
		// reply does nothing visible.
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.1:8088/Customer/InsertFavorite?token=" + token, getRequestEntry(request2), InsertFavoriteResponse.class,
				new AjaxCallback<InsertFavoriteResponse>() {
					@Override
					public void callback(String url, InsertFavoriteResponse response, AjaxStatus status) {
						if (response != null && response.IsError == 0) {
							toast("添加成功");
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	// Without login the cart is kept only in the local cache.
	public void addOffLineCart() {
		if (currentQuantity <= 0) {
			toast("亲，数量不可以为0");
			return;
		}
		// Offline adds are appended to two parallel lists that must stay the same length. Adding
		// product 7 with quantity 2 twice gives ProductIDList [7,7], QuantityList [2,2] and raises
		// CartProductNum by 4.
		InsertCartsRequest mCartsRequest = (InsertCartsRequest) mCache.getAsObject("InsertCartsRequest");
		if (mCartsRequest == null) {
			mCartsRequest = new InsertCartsRequest();
		}
		mCartsRequest.ProductIDList.add(currentProductID);
		mCartsRequest.QuantityList.add(currentQuantity);

		mCache.put("InsertCartsRequest", mCartsRequest);
		toast("添加成功");
		// The badge counts units, not list entries.
		CartProductNum += currentQuantity;
		mCache.put("CartProductNum", CartProductNum);
		updateView();
	}

	public void addOnLineCart() {
		if (currentQuantity <= 0) {
			toast("亲，数量不可以为0");
			return;
		}

		InsertCartRequest request = new InsertCartRequest();
		request.CustomerID = mCustomer.CustomerID;
		// DeliveryDate comes from a fixed millisecond value converted by Utils.time2ServerDate,
		// not from the page.
		request.DeliveryDate = Utils.time2ServerDate(1437962052000L);

		request.ProductID = currentProductID;
		request.Quantity = currentQuantity;
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.1:8088/Order/InsertCart?token=" + token, getRequestEntry(request), InsertCartResponse.class,
				new AjaxCallback<InsertCartResponse>() {
					@Override
					public void callback(String url, InsertCartResponse response, AjaxStatus status) {
						CLog.e(url + ":::::::::::" + response);
						if (response != null && response.IsError == 0) {
							toast("添加成功");
							// The counter and badge change only after the server confirms, so a
							// failed post leaves them untouched.
							CartProductNum += currentQuantity;
							mCache.put("CartProductNum", CartProductNum);
							updateView();
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	public void addCartAndOrder() {
		// Login is judged by mCustomer here, which initData sets only when a CustomerLoginResponse
		// is cached.
		if (mCustomer == null) {
			toast("亲，请先登录!");
			return;
		}
		if (currentQuantity <= 0) {
			toast("亲，数量不可以为0");
			return;
		}

		InsertCartRequest request = new InsertCartRequest();
		request.CustomerID = mCustomer.CustomerID;
		request.DeliveryDate = Utils.time2ServerDate(1437962052000L);
		request.ProductID = currentProductID;
		request.Quantity = currentQuantity;

		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.1:8088/Order/InsertCart?token=" + token, getRequestEntry(request), InsertCartResponse.class,
				new AjaxCallback<InsertCartResponse>() {
					@Override
					public void callback(String url, InsertCartResponse response, AjaxStatus status) {
						if (response != null && response.IsError == 0) {
							CartProductNum += currentQuantity;
							mCache.put("CartProductNum", CartProductNum);
							// Order info is fetched only after the cart insert succeeds; the badge
							// is not redrawn because this flow leaves the page.
							GetPreCreateOrderInfo();
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	public void GetPreCreateOrderInfo() {
		// Only the current product is sent in ProductIDS, so the order page covers just this item.
		int[] ids = new int[] { currentProductID };

		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("ProductIDS", ids);
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.1:8088/Order/GetPreCreateOrderInfo?token=" + token, getRequestEntry(request), GetPreCreateOrderInfoResponse.class,
				new AjaxCallback<GetPreCreateOrderInfoResponse>() {
					@Override
					public void callback(String url, GetPreCreateOrderInfoResponse response, AjaxStatus status) {
						if (response != null && response.IsError == 0) {
							// The order page receives both the server response and the customer as
							// extras.
							Intent intent = new Intent(CommonProductDetailActivity.this, CommonProductOrderActivity.class);
							intent.putExtra("GetPreCreateOrderInfoResponse", response);
							intent.putExtra("Customer", mCustomer);
							startActivity(intent);
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	/**
	 * Click handler: adds the current product to the cart, locally when not
	 * logged in, otherwise on the server.
	 **/
	public void function_addCart(View v) {
		// Uses the token captured at creation, so a later login is not picked up until the
		// activity is recreated.
		if (token == null) {
			addOffLineCart();
		} else {
			addOnLineCart();
		}
	}

	/**
	 * Click handler: adds the current product to the cart and opens the order
	 * page.
	 */
	public void function_makeOrder(View v) {

		addCartAndOrder();
	}

	/**
	 * Click handler: opens the cart tab of the main activity.
	 */
	public void function_goCart(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes the activities above an existing MainActivity and brings it forward
		// instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("WhichFragment", 1);
		startActivity(intent);
	}

	// Bridge exposed to the page's JavaScript as "RalriTec".
	class JSObject {
		/**
		 * Bridge methods run on the WebView's JavaScript bridge thread, not the UI thread. Each
		 * takes a JSON string and silently ignores malformed input.
		 */
		@JavascriptInterface
		public void addFavoriteProduct(String args) {
			try {
				JSONObject object = new JSONObject(args);
				int ProductID = object.getInt("ProductID");
				addFavorite(ProductID);
			} catch (JSONException e) {
			}
		}

		@JavascriptInterface
		public void goShop(String args) {
			try {
				JSONObject object = new JSONObject(args);
				// A missing or non-integer ShopID throws before the intent is built, so nothing
				// opens.
				int ShopID = object.getInt("ShopID");
				Intent intent = new Intent(CommonProductDetailActivity.this, ShopHomeActivity.class);
				intent.putExtra("ShopID", ShopID);
				startActivity(intent);
			} catch (JSONException e) {
			}
		}

		@JavascriptInterface
		public void setOrderInfo(String args) {
			CLog.e(args);
			try {
				JSONObject object = new JSONObject(args);
				// If ProductID parses but Quantity is missing, the product ID changes while the
				// previous quantity is kept.
				currentProductID = object.getInt("ProductID");
				currentQuantity = object.getInt("Quantity");
			} catch (JSONException e) {
			}
		}

	}

}
