/*
 * Shows one shop's details and lets the user follow or unfollow it, call it, or report it. The
 * shop is put into the fragment arguments under "Data" and read back in onViewCreated, so it is
 * also available when the fragment is created through the empty constructor. Whether the shop is
 * followed lives in the tag of ly_favorite, "1" or "0". onClick branches on that tag to POST
 * either an insert or an IsDeleted update. Each callback flips the tag and the icon and text only
 * when IsError is 0. The report button is enabled only when a token is cached.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.SrReportMerchantActivity;
import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.Customer;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.InsertFavoriteResponse;
import com.ralritec.entity.sr.ShopNearbyUser;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.SpannableUtils;
import com.ralritec.util.Utils;
import com.ralritec.view.ProgressDialog;
import com.cailongwang.R;

import java.util.HashMap;

@SuppressLint("ValidFragment") public class SrShopDetailFragment extends BaseFragment implements View.OnClickListener{

	private View rootView;
	private ImageView shop_logo;
	private TextView shop_name, praise_rate, fee_about, sales_volume, shop_note, business_hours, shop_addr, shop_phone;
	private LinearLayout ly_favorite,ly_call_phone;
	private View add_favorite_img;
	private TextView add_favorite_txt;
	private ProgressDialog dialog;
	private ACache mCache;
	private String token;
	private AQuery aq;
	private ShopNearbyUser mNearbyUser;
	private Bitmap defaultBtp;

	/**
	 * When this constructor is used, the shop comes only from the arguments that were saved
	 * earlier.
	 */
	public SrShopDetailFragment() {

	}

	@SuppressLint("ValidFragment")
	public SrShopDetailFragment(ShopNearbyUser shopNearbyUser) {
		Bundle bb = new Bundle();
		bb.putSerializable("Data", shopNearbyUser);
		// Storing the shop in the arguments lets onViewCreated read it again after the fragment is
		// recreated.
		setArguments(bb);
		mNearbyUser = shopNearbyUser;
	}

	private Button reportShop;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sr_shop_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mNearbyUser = (ShopNearbyUser) getArguments().getSerializable("Data");
		rootView = view;
		dialog = ProgressDialog.createDialog(getActivity());
		mCache = ACache.get(getActivity());
		aq = new AQuery(getActivity());
		defaultBtp = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_130x130);
		// initData must run before initViewData because the report button's state depends on the
		// token. initView must run before it because initViewData uses the bound views.
		initData();
		initView();
		initViewData();
	}

	public void initData() {
		token = mCache.getAsString("token");
	}

	public void initView() {
		reportShop = (Button)rootView.findViewById(R.id.reportShop);
		reportShop.setOnClickListener(this);
		shop_logo = (ImageView) rootView.findViewById(R.id.shop_logo);
		shop_name = (TextView) rootView.findViewById(R.id.shop_name);
		praise_rate = (TextView) rootView.findViewById(R.id.praise_rate);
		fee_about = (TextView) rootView.findViewById(R.id.fee_about);
		sales_volume = (TextView) rootView.findViewById(R.id.sales_volume);
		ly_favorite = (LinearLayout) rootView.findViewById(R.id.ly_favorite);
		ly_favorite.setOnClickListener(this);
		add_favorite_img = (View) rootView.findViewById(R.id.add_favorite_img);
		add_favorite_txt = (TextView) rootView.findViewById(R.id.add_favorite_txt);

		shop_note = (TextView) rootView.findViewById(R.id.shop_note);

		business_hours = (TextView) rootView.findViewById(R.id.business_hours);
		shop_addr = (TextView) rootView.findViewById(R.id.shop_addr);
		shop_phone = (TextView) rootView.findViewById(R.id.shop_phone);
		ly_call_phone = (LinearLayout) rootView.findViewById(R.id.ly_call_phone);
		ly_call_phone.setOnClickListener(this);
	}

	public void initViewData() {
		// Loads the logo with no memory cache, with the file cache on and a target width of 80dp.
		// The default drawable is used as fallback and as the preset bitmap. Appending "" turns a
		// null Logo into the text "null".
		aq.id(shop_logo).image(mNearbyUser.Logo + "", false, true, Utils.dip2px(getActivity(), 80), R.drawable.default_130x130, defaultBtp, -1);
		shop_name.setText(mNearbyUser.ShopName);
		// A nonzero FavoriteID means the shop is already followed. The tag set here drives
		// onClick.
		if (mNearbyUser.FavoriteID!=0) {
			ly_favorite.setTag("1");
			add_favorite_img.setBackgroundResource(R.drawable.sgop_58x58_2);
			add_favorite_txt.setText("已关注");
		}else {
			ly_favorite.setTag("0");
			add_favorite_img.setBackgroundResource(R.drawable.sgop_58x58);
			add_favorite_txt.setText("关注");
		}
		// A null Note leaves the layout's own text in place.
		if(mNearbyUser.Note!=null)
			shop_note.setText(mNearbyUser.Note);
		business_hours.setText(mNearbyUser.getWorkTime());
		shop_addr.setText(mNearbyUser.Address);
		shop_phone.setText(mNearbyUser.MobileNo);

		if(token==null){
			// This runs after initView set a click listener, which makes the view clickable.
			// Disabling clicks here therefore overrides that.
			reportShop.setBackgroundResource(R.color.gray);
			reportShop.setClickable(false);
		}else {
			reportShop.setBackgroundResource(R.drawable.selector_round_btn_fen_gray);
			reportShop.setClickable(true);
		}
		praise_rate.setText(new SpannableUtils().words("好评率: ", mNearbyUser.GoodComment + "%").wordsSize(12, 12).colors("#7c7c7c", "#333333").getSString());
		sales_volume.setText(new SpannableUtils().words("总销量: ", mNearbyUser.Sales + "").wordsSize(12, 12).colors("#7c7c7c", "#333333").getSString());
		// Each line is a grey label followed by a darker value. For example, a DeliveryAmount of
		// 20 and a ShipFee of 5 give "20.00元起送|配送费￥5.00", formatted with the default locale.
		fee_about.setText(new SpannableUtils().words("相关费用: ", String.format("%.2f", mNearbyUser.DeliveryAmount) + "元起送|" + "配送费￥" + String.format("%.2f", mNearbyUser.ShipFee)).wordsSize(12, 12).colors("#7c7c7c", "#333333").getSString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.ly_favorite:
				// Tag "0" means not yet followed, so a tap adds the favorite. Any other tag
				// deletes it using the stored FavoriteID.
				if (((String)ly_favorite.getTag()).equals("0"))
					addFavorite(mNearbyUser.ShopID);
				else
					deleteFavorite(mNearbyUser.FavoriteID);
				break;
			case R.id.ly_call_phone:
				// ACTION_DIAL only opens the dialer with the number filled in. It does not place
				// the call.
				Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mNearbyUser.MobileNo));
				dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialIntent);
				break;
			case R.id.reportShop:
				Intent intent=new Intent(getActivity(),SrReportMerchantActivity.class);
				// Passes the whole shop as a Serializable extra under "data".
				intent.putExtra("data",mNearbyUser);
				startActivity(intent);
				break;
		}
	}

	public void addFavorite(final int ShopID) {
		if (token==null) {
			toast("亲，请先登录!");
		}else{
		// The cached login response supplies the customer ID for the request body.
		CustomerLoginResponse mCustomerLoginResponse = (CustomerLoginResponse) mCache.getAsObject("CustomerLoginResponse");
		Customer mCustomer = mCustomerLoginResponse.Customer;

		HashMap<String, Object> favoriteRequest = new HashMap<String, Object>();
		HashMap<String, Object> Favorite = new HashMap<String, Object>();
		// The body has the form {"Favorite": {CustomerID, Type: 3, RecordID: ShopID}}.
		favoriteRequest.put("Favorite", Favorite);
		Favorite.put("CustomerID", mCustomer.CustomerID);
		Favorite.put("Type", 3);
		Favorite.put("RecordID", ShopID);

		String url = "http://203.0.113.10:8088/Customer/InsertFavorite?token=" + token;
		// GsonTransformer parses the reply into InsertFavoriteResponse. The progress dialog shows
		// while the POST is in flight.
		aq.transformer(new GsonTransformer()).progress(dialog).ajax(url, getRequestEntry(favoriteRequest), InsertFavoriteResponse.class, new AjaxCallback<InsertFavoriteResponse>() {
			@Override
			public void callback(String url, InsertFavoriteResponse response, AjaxStatus status) {
				// A null response or a nonzero IsError leaves the UI unchanged, with no message.
				if (response != null && response.IsError == 0) {
					toast("添加成功");
					ly_favorite.setTag("1");
					add_favorite_img.setBackgroundResource(R.drawable.sgop_58x58_2);
					add_favorite_txt.setText("已关注");
					// Keeps the new FavoriteID so that a later tap can delete this favorite.
					mNearbyUser.FavoriteID=response.Favorite.FavoriteID;
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
		}
	}

	/**
	 * Unfollowing sends the favorite's ID with IsDeleted set to 1, rather than a separate delete
	 * call.
	 */
	private void deleteFavorite(int FavoriteID) {
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("FavoriteID", FavoriteID);
		request.put("IsDeleted", 1);
		String url = "http://203.0.113.10:8088/Customer/UpdateFavoriteIsDeleted?token=" + token;
		aq.transformer(new GsonTransformer()).progress(dialog).ajax(url, getRequestEntry(request), BaseResponse.class, new AjaxCallback<BaseResponse>() {
			@Override
			public void callback(String url, BaseResponse response, AjaxStatus status) {
				if (response != null) {
					if (response.IsError == 0) {
						ly_favorite.setTag("0");
						add_favorite_img.setBackgroundResource(R.drawable.sgop_58x58);
						add_favorite_txt.setText("关注");
					}

				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	public void toast(String msg) {
		// Concatenating with "" turns a null message into the text "null" instead of passing null.
		Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
	}

}
