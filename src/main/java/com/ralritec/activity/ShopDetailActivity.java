/*
 * Displays one shop from a cached lookup response and lets the user follow or unfollow it and dial
 * its phone. onCreate reads the shop response and the cached favorite-shop list before initView,
 * because initView uses both to set the follow control's starting state. That state lives in
 * ly_favorite's tag: "1" means followed and "0" means not. function_addFavorite reads the tag to
 * choose between addFavorite and deleteFavorite. Each request's success callback flips the tag,
 * icon and text, and updates the cached favorite list.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.GetFavoriteShopListResponse;
import com.ralritec.entity.GetShopByIDFromUIResponse;
import com.ralritec.entity.InsertFavoriteResponse;
import com.ralritec.entity.Shop;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.HashMap;

public class ShopDetailActivity extends BaseActivity {
	private GetShopByIDFromUIResponse mGetShopByIDFromUIResponse;

	/**
	 * May be null when no favorite list is cached. The shop then starts as not followed, and a
	 * successful follow is not recorded in it.
	 */
	private GetFavoriteShopListResponse FavoriteShopListResponse;
	/**
	 * shop
	 */
	private Shop shop;

	/**
	 * logo shop_name shop_level ly_favorite add_favorite_img add_favorite_txt
	 * tx_disp_scop tx_disp_fee tx_phone tx_qq
	 */
	private ImageView logo;
	private TextView shop_name;

	private RatingBar shop_level;
	private LinearLayout ly_favorite;
	private ImageView add_favorite_img;
	private TextView add_favorite_txt;

	private TextView tx_disp_scop;
	private TextView tx_disp_fee;

	private TextView tx_phone;
	private TextView tx_qq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);

		mGetShopByIDFromUIResponse = (GetShopByIDFromUIResponse) mCache
				.getAsObject("GetShopByIDFromUIResponse");

		FavoriteShopListResponse = (GetFavoriteShopListResponse) mCache
				.getAsObject(UserFavoriteActivity.Cache_GetFavoriteShopList);

		initView();
		initData();
	}

	public void initView() {
		// logo
		logo = (ImageView) findViewById(R.id.logo);

		// shop_name
		shop_name = (TextView) findViewById(R.id.shop_name);

		// shop_level
		shop_level = (RatingBar) findViewById(R.id.shop_level);
		// The RatingBar's height is set to the star drawable's intrinsic height, so the bar is
		// exactly as tall as its image.
		Drawable d = getResources().getDrawable(R.drawable.shop_ratingbar);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, d
				.getIntrinsicHeight());
		shop_level.setLayoutParams(p);

		// ly_favorite add_favorite_img add_favorite_txt
		ly_favorite = (LinearLayout) findViewById(R.id.ly_favorite);
		add_favorite_img = (ImageView) findViewById(R.id.add_favorite_img);
		add_favorite_txt = (TextView) findViewById(R.id.add_favorite_txt);

		// Starts as followed only when both cached objects exist and the favorite list contains
		// this ShopID.
		if (mGetShopByIDFromUIResponse != null && FavoriteShopListResponse != null
				&& FavoriteShopListResponse.hasShop(mGetShopByIDFromUIResponse.Shop.ShopID)) {
			ly_favorite.setTag("1");
			add_favorite_img.setBackgroundResource(R.drawable.sgop_58x58_2);
			add_favorite_txt.setText("已关注");
		} else {
			ly_favorite.setTag("0");
			add_favorite_img.setBackgroundResource(R.drawable.sgop_58x58);
			add_favorite_txt.setText("关注");
		}

		// tx_disp_scop tx_disp_fee
		tx_disp_scop = (TextView) findViewById(R.id.tx_disp_scop);
		tx_disp_fee = (TextView) findViewById(R.id.tx_disp_fee);

		// tx_phone
		tx_phone = (TextView) findViewById(R.id.tx_phone);

		// tx_qq
		tx_qq = (TextView) findViewById(R.id.tx_qq);

	}

	public void initData() {

		// Without a cached response, shop stays null and the views keep their layout defaults;
		// function_goCall checks for this.
		if (mGetShopByIDFromUIResponse != null) {
			shop = mGetShopByIDFromUIResponse.Shop;

			// Loads the logo through AQuery with the file cache but not the memory cache, with its
			// target width set to 80dp converted to pixels.
			aq.id(logo).image(shop.Logo, false, true, Utils.dip2px(
					this, 80), 0, null, -1);

			shop_name.setText(shop.Name);

			shop_level.setRating(shop.Level);

			tx_disp_scop.setText(shop.getDeliveryRang());

			// A null delivery fee is shown as an empty string, not as the text "null".
			tx_disp_fee.setText(shop.DeliveryFree == null ? "" : shop.DeliveryFree);

			tx_phone.setText(shop.PhoneNo);

			tx_qq.setText(shop.QQ);

		}

	}

	/**
	 * 添加关注 删除关注
	 */
	public void function_addFavorite(View v) {
		// Tag "0" sends a follow request. Otherwise the favorite record ID to delete is looked up
		// by ShopID in the cached list's FavoriteShopIdList.
		if (ly_favorite.getTag().equals("0")) {
			addFavorite(v);
		} else {
			deleteFavorite(FavoriteShopListResponse.FavoriteShopIdList.get(shop.ShopID));
		}
	}
	
	/**
	 * function_goCall
	 */
	public void function_goCall(View v) {
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		if(shop!=null){
			//系统跳转 显示拨号盘
			Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri
					.parse("tel:" + shop.PhoneNo));
			phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(phoneIntent);
		}
		
	}

	/**
	 * 添加关注
	 */
	public void addFavorite(View v) {
		// A cached token is taken to mean the user is logged in. The customer ID then comes from
		// the cached login response.
		String token = mCache.getAsString("token");
		if (token == null) {
			toast("亲，请先登录!");
		} else {
			CustomerLoginResponse mCustomerLoginResponse = (CustomerLoginResponse) mCache
					.getAsObject("CustomerLoginResponse");
			Customer mCustomer = mCustomerLoginResponse.Customer;

			// The body is nested as {"Favorite": {CustomerID, Type, RecordID}}, with RecordID set
			// to this ShopID and Type sent as 1.
			HashMap<String, Object> request = new HashMap<String, Object>();
			HashMap<String, Object> Favorite = new HashMap<String, Object>();
			request.put("Favorite", Favorite);

			Favorite.put("CustomerID", mCustomer.CustomerID);
			Favorite.put("Type", 1);
			Favorite.put("RecordID", shop.ShopID);

			// GsonTransformer parses the reply into InsertFavoriteResponse. The map is sent as a
			// JSON POST, with the token in the query string.
			AQuery appAjax = aq.transformer(new GsonTransformer());
			appAjax
					.ajax(
							"http://203.0.113.10:8088/Customer/InsertFavorite?token="
									+ token, getRequestEntry(request),
							InsertFavoriteResponse.class,
							new AjaxCallback<InsertFavoriteResponse>() {
								@Override
								public void callback(String url,
										InsertFavoriteResponse response,
										AjaxStatus status) {
									// Only a reply with IsError 0 flips the control to followed
									// and stores the new FavoriteID against the ShopID in the
									// cached list, so a later unfollow can find it. Other outcomes
									// leave the screen unchanged and show no message.
									if (response != null
											&& response.IsError == 0) {
										toast("添加成功");
										ly_favorite.setTag("1");
										add_favorite_img
												.setBackgroundResource(R.drawable.sgop_58x58_2);
										add_favorite_txt.setText("已关注");
										
										//关注列表更新ShopID
										if (FavoriteShopListResponse != null)
											FavoriteShopListResponse.saveShopId(shop.ShopID, response.Favorite.FavoriteID,mCache);
									}
								}
							}
									.header("Content-Type",
											"application/json;charset=UTF-8")
									.method(AQuery.METHOD_POST));
		}
	}

	/**
	 * 删除关注
	 */
	private void deleteFavorite(int FavoriteID) {
		// Uses the same login check as addFavorite before sending anything.
		String token = mCache.getAsString("token");
		if (token == null) {
			toast("亲，请先登录!");
		} else {

			HashMap<String, Object> request = new HashMap<String, Object>();
			// The body marks the favorite record as deleted through the IsDeleted flag, rather
			// than naming the shop.
			request.put("FavoriteID", FavoriteID);
			request.put("IsDeleted", 1);

			AQuery appAjax = aq.transformer(new GsonTransformer());
			appAjax
					.ajax(
							"http://203.0.113.10:8088/Customer/UpdateFavoriteIsDeleted?token="
									+ token, getRequestEntry(request),
							BaseResponse.class, new AjaxCallback<BaseResponse>() {
								@Override
								public void callback(String url,
										BaseResponse response,
										AjaxStatus status) {
									if (response != null
											&& response.IsError == 0) {

										// On success the control returns to the not-followed
										// state.
										ly_favorite.setTag("0");
										add_favorite_img
												.setBackgroundResource(R.drawable.sgop_58x58);
										add_favorite_txt.setText("关注");
										
										// Re-reads the favorite list from the cache into a local
										// variable that shadows the field. removeShopId then drops
										// this ShopID and saves through mCache.
										GetFavoriteShopListResponse FavoriteShopListResponse = (GetFavoriteShopListResponse) mCache
												.getAsObject(UserFavoriteActivity.Cache_GetFavoriteShopList);
									
										FavoriteShopListResponse.removeShopId(shop.ShopID,mCache);
									}
								}
							}
									.header("Content-Type",
											"application/json;charset=UTF-8")
									.method(AQuery.METHOD_POST));
		}
	}

}
