/*
 * Shows the customer's favorites under three tabs: products in a grid, and online shops (Type 1)
 * or community shops (Type 2) in a shared list. On create, responses cached under two keys are
 * drawn at once. Then the tab chosen by the intent's "type" extra fetches fresh data. Successful
 * product and online-shop responses are written back to the cache and rebuild the adapters.
 * Community-shop results are only displayed, never cached, so the cached shop list always holds
 * online shops.
 */
package com.ralritec.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetFavoriteProductListResponse;
import com.ralritec.entity.GetFavoriteShopListResponse;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.adapter.FavoriteProductListGridViewAdapter;
import com.ralritec.view.adapter.FavoriteShopListListViewAdapter;
import com.cailongwang.R;
import com.handmark.pulltorefresh.library.PullToRefreshLineGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

public class UserFavoriteActivity extends BaseActivity {

	/**
	 * Accepted values of the "type" extra, each picking the tab that getData opens first.
	 */
	public static final int PRODUCT = 1;
	public static final int SHOP_ONLINE = 2;
	public static final int SHOP_COMMUNITY = 3;

	/**
	 * Set to -1 when the extra is missing; getData treats -1 and any unknown value as PRODUCT.
	 */
	public int mType;

	/**
	 * Cache keys read by updateView and written by the fetch callbacks.
	 */
	public static String Cache_GetFavoriteShopList = "GetFavoriteShopList";
	public static String Cache_GetFavoriteProductList = "GetFavoriteProductList";

	private PullToRefreshListView favorite_shop_list;
	private PullToRefreshLineGridView favorite_product_grid;
	private Button favorite_shop;
	private Button favorite_sr_shop;
	private Button favorite_product;

	private FavoriteShopListListViewAdapter mFavoriteShopAdapter;
	private FavoriteProductListGridViewAdapter mFavoriteProductAdapter;

	private Customer mCustomer;
	private String token;

	private TextView tx_empty_list;
	private TextView tx_empty_grid;
	private View v_empty_list;
	private View v_empty_grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_favorite);
		initBundle();
		initView();
		initData();
		// Draws cached favorites before the network answers, so the screen has content while
		// loading.
		updateView();
		// Must run after initData, since every fetch reads mCustomer.CustomerID and token.
		getData();
	}

	private void initBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
		    mType = bundle.getInt("type",-1);
		} else {
			mType = -1;
		}
	}

	private void initView() {
		favorite_product = (Button) findViewById(R.id.favorite_product);
		// The product tab starts highlighted, matching getData's default.
		favorite_product.setTextColor(getResources().getColor(R.color.green));
		favorite_sr_shop = (Button) findViewById(R.id.favorite_sr_shop);
		favorite_shop = (Button) findViewById(R.id.favorite_shop);
		favorite_shop_list = (PullToRefreshListView) findViewById(R.id.favorite_shop_list);
		favorite_product_grid = (PullToRefreshLineGridView) findViewById(R.id.favorite_product_grid);
		// Each pull-to-refresh view gets its own inflated empty view, since one Android view can
		// belong to only one parent.
		v_empty_list = LayoutInflater.from(this).inflate(R.layout.view_empty,
				null);
		tx_empty_list = (TextView) v_empty_list.findViewById(R.id.tx_empty);
		tx_empty_list.setText("暂无相关数据");

		v_empty_grid = LayoutInflater.from(this).inflate(R.layout.view_empty,
				null);
		tx_empty_grid = (TextView) v_empty_grid.findViewById(R.id.tx_empty);
		tx_empty_grid.setText("暂无相关数据");

		favorite_shop_list.setEmptyView(v_empty_list);
		favorite_product_grid.setEmptyView(v_empty_grid);

	}

	private void initData() {
		CustomerLoginResponse mCustomerLoginResponse = (CustomerLoginResponse) mCache
				.getAsObject("CustomerLoginResponse");
		// The cached login response must be present here, because every fetch reads CustomerID
		// from mCustomer.
		mCustomer = mCustomerLoginResponse.Customer;
		token = mCache.getAsString("token");
	}

	private void updateView() {
		// Reads the cached shop list. Because the product callback also calls this, a product
		// refresh redraws the shop list from cache too, which holds online shops only.
		updateView((GetFavoriteShopListResponse) mCache
				.getAsObject(Cache_GetFavoriteShopList));
	}

	/**
	 * Builds new adapters each time rather than updating old ones. Products always come from the
	 * cache; shops come from the argument.
	 */
	private void updateView(GetFavoriteShopListResponse favoriteShop) {
		GetFavoriteProductListResponse favoriteProduct = (GetFavoriteProductListResponse) mCache
				.getAsObject(Cache_GetFavoriteProductList);
		if (favoriteProduct != null) {
			mFavoriteProductAdapter = new FavoriteProductListGridViewAdapter(
					this, favoriteProduct.FavoriteProductList);
			favorite_product_grid.setAdapter(mFavoriteProductAdapter);
			favorite_product_grid.invalidate();
		}
		if (favoriteShop != null) {
			mFavoriteShopAdapter = new FavoriteShopListListViewAdapter(UserFavoriteActivity.this,
					favoriteShop.FavoriteShopList, favoriteShop.Type);
			favorite_shop_list.setAdapter(mFavoriteShopAdapter);
			favorite_shop_list.invalidate();
		}
	}

	private void getData() {
		switch (mType) {
		case PRODUCT:
			// Handlers ignore their View argument, so null is passed when they are called from
			// code.
			function_onProduct(null);
			break;
		case SHOP_ONLINE:
			function_onShop(null);
			break;
		case SHOP_COMMUNITY:
			function_onSrShop(null);
			break;
		default:
			function_onProduct(null);
			break;
		}
	}

	public void function_onProduct(View v) {
		cleanAllButtonStatus();
		favorite_product.setTextColor(getResources().getColor(R.color.green));
		favorite_product.setTypeface(Typeface.DEFAULT_BOLD);
		// The grid and the list share the screen, and each tab shows exactly one of them. The
		// inner refreshable view is made visible as well.
		favorite_shop_list.setVisibility(View.GONE);
		favorite_product_grid.setVisibility(View.VISIBLE);
		favorite_product_grid.getRefreshableView()
				.setVisibility(View.VISIBLE);
		GetFavoriteProductList();
	}

	public void function_onShop(View v) {
		cleanAllButtonStatus();
		favorite_shop.setTextColor(getResources().getColor(R.color.green));
		favorite_shop.setTypeface(Typeface.DEFAULT_BOLD);
		favorite_product_grid.setVisibility(View.GONE);
		favorite_shop_list.setVisibility(View.VISIBLE);
		favorite_shop_list.getRefreshableView().setVisibility(View.VISIBLE);

		// Type 1 asks for online shops; function_onSrShop asks for Type 2, community shops.
		GetFavoriteShopList(1);
	}

	public void function_onSrShop(View v) {
		cleanAllButtonStatus();
		favorite_sr_shop.setTextColor(getResources().getColor(R.color.green));
		favorite_sr_shop.setTypeface(Typeface.DEFAULT_BOLD);
		favorite_product_grid.setVisibility(View.GONE);
		favorite_shop_list.setVisibility(View.VISIBLE);
		favorite_shop_list.getRefreshableView().setVisibility(View.VISIBLE);
		GetFavoriteShopList(2);
	}

	private void cleanAllButtonStatus() {
		favorite_product.setTextColor(Color.rgb(0, 0, 0));
		favorite_shop.setTextColor(Color.rgb(0, 0, 0));
		favorite_sr_shop.setTextColor(Color.rgb(0, 0, 0));
		favorite_product.setTypeface(Typeface.DEFAULT);
		favorite_shop.setTypeface(Typeface.DEFAULT);
		favorite_sr_shop.setTypeface(Typeface.DEFAULT);
	}

	public void GetFavoriteShopList(final int Type) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		request.put("Type", Type);
		AjaxCallback<GetFavoriteShopListResponse> callback = new AjaxCallback<GetFavoriteShopListResponse>() {
			@Override
			public void callback(String url,
					GetFavoriteShopListResponse response, AjaxStatus status) {
				if (response != null && response.IsError == 0) {
					// Stamps the requested Type onto the response so that the adapter and any
					// cached copy record which kind of shop it holds.
					response.Type = Type;
					// Runs before caching, so the stored copy already carries its result.
					response.updateShopIdList();
					if (Type == 1) {// 社区店铺不覆盖网上店铺的关注缓存
						mCache.put(Cache_GetFavoriteShopList, response);
					}
					// Passes the response directly, so community shops are shown even though they
					// are not cached.
					updateView(response);
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(
				AQuery.METHOD_POST);
		// Every shop fetch shows the progress dialog, whichever tab triggered it.
		aq.transformer(new GsonTransformer()).progress(dialog).ajax(
				"http://203.0.113.10:8088/Customer/GetFavoriteShopList"
						+ "?token=" + token, getRequestEntry(request),
				GetFavoriteShopListResponse.class, callback);
	}

	public void GetFavoriteProductList() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("CustomerID", mCustomer.CustomerID);
		AjaxCallback<GetFavoriteProductListResponse> callback = new AjaxCallback<GetFavoriteProductListResponse>() {
			@Override
			public void callback(String url,
					GetFavoriteProductListResponse response, AjaxStatus status) {
				if (response != null && response.IsError == 0) {
					// Runs before caching, so the stored copy already carries its result.
					response.updateProductIdList();
					mCache.put(Cache_GetFavoriteProductList, response);
					// The no-argument updateView reads the product list back from the cache, so
					// the grid shows the response just stored.
					updateView();
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(
				AQuery.METHOD_POST);
		aq.transformer(new GsonTransformer()).progress(dialog).ajax(
				"http://203.0.113.10:8088/Customer/GetFavoriteProductList"
						+ "?token=" + token, getRequestEntry(request),
				GetFavoriteProductListResponse.class, callback);
	}
}
