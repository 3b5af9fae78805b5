/*
 * Shows the home screen: a category list filled from a server request, plus search, scan and
 * message buttons. onViewCreated builds the list adapter over dataList and starts the category
 * request; the request's callback then refills that same list. Button clicks reach the public
 * function_ methods by name through AQuery, and the scan and message actions first check mCache
 * for a stored token. The scan action also reads a cached SmartBoxCode and compares its start time
 * with a 30-minute window to choose which screen to open.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.activity.CommonProductListActivity;
import com.ralritec.activity.LoginActivity;
import com.ralritec.activity.MsgActivity;
import com.ralritec.activity.ScanSmartBoxActivity;
import com.ralritec.activity.SearchActivity;
import com.ralritec.activity.SmartHouseProductActivity;
import com.ralritec.entity.GetProductCategoryAllResponse;
import com.ralritec.entity.ProductCategory;
import com.ralritec.entity.SmartBoxCode;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.CListView;
import com.ralritec.view.adapter.base.BaseListAdapter;
import com.ralritec.view.adapter.base.BaseViewHolder;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class HomeFragment extends BaseHomeFragment {

	/**
	 * Request code used when the scan screen is opened for a result; it is public, static and not
	 * final.
	 */
	public static int SCAN_REQUEST_CODE = 99;

	private String token;

	/**
	 * Backing rows for the category adapter; the callback changes this same instance in place
	 * rather than replacing it, so the adapter keeps showing it.
	 */
	private List<ProductCategory> dataList = new ArrayList<>();
	private BaseListAdapter<ProductCategory> adapter;
	private CListView category_list;
	/**
	 * Placeholder bitmap that row images get while they load; it is decoded in onViewCreated after
	 * initClassify has run.
	 */
	private Bitmap defaultBtp;


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initClassify(view);

		// AQuery calls these handlers by method name, so each named method must stay public, take
		// one View and keep its exact spelling.
		aq.id(view.findViewById(R.id.home_search)).clicked(this, "function_goSearch");
		aq.id(view.findViewById(R.id.home_btn_scan)).clicked(this,"function_goScanner");
		aq.id(view.findViewById(R.id.message)).clicked(this,"function_goLookMsg");

		defaultBtp = BitmapFactory.decodeResource(view.getResources(), R.drawable.default_130x130);

	}

	private void initClassify(View v) {
		category_list = (CListView) v.findViewById(R.id.category_list);
		adapter = new BaseListAdapter<ProductCategory>(getContext(), R.layout.view_home_category_item) {
			@Override
			public void convert(final BaseViewHolder holder, final ProductCategory model) {
				RelativeLayout ly_c = (RelativeLayout) holder.getView(R.id.ly_c);
				TextView m_category = holder.getTextView(R.id.m_category);
				TextView s_category = holder.getTextView(R.id.s_category);
				ImageView logo = (ImageView) holder.getView(R.id.logo);

				m_category.setText(model.Name);
				s_category.setText(model.getSecondaryString());

				// The image file name is the category ID plus ".png", so ID 7 loads 7.png. The
				// call skips the memory cache, uses the file cache, targets a width of 111 and
				// falls back to default_130x130.
				aq.id(logo).image("http://m.shop.example/APP/c/b/" + model.ProductCategoryID + ".png",
						false, true, 111, R.drawable.default_130x130,defaultBtp,-1 );

				ly_c.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),CommonProductListActivity.class);
						// The tapped row's category ID goes to the product list under
						// "CategoryID".
						intent.putExtra("CategoryID", model.ProductCategoryID);
						startActivity(intent);
					}
				});
			}
		};

		// The list is attached while still empty and fills only when the request below succeeds.
		adapter.setList(dataList);
		category_list.setAdapter(adapter);

		// Response is cached for one day
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Product/GetProductCategoryAll", GetProductCategoryAllResponse.class, 86400000L, new AjaxCallback<GetProductCategoryAllResponse>() {
			@Override
			public void callback(String url, GetProductCategoryAllResponse response, AjaxStatus status) {
				// A null response comes from a failed request or a body that could not be parsed,
				// so only a generic message can be shown.
				if (response == null) {
					toast("网络异常，请稍候重启");
				} else if (response.IsError != 0) {
					toast(response.ErrorMessage);
				} else {
					// Only successful responses reach this branch, so an error reply never
					// overwrites the cached copy.
					mCache.put("GetProductCategoryAllResponse", response);
					// Replaces the rows already in the list.
					dataList.clear();
					dataList.addAll(response.getCategoryList());
					// Without this notify the list would keep drawing the old rows.
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	public void function_goSearch(View v) {
		Intent intent = new Intent(v.getContext(), SearchActivity.class);
		startActivity(intent);
	}

	/**
	 * With no token the user is sent to login. With no cached box code, or one whose 30 minutes
	 * have run out, the scan screen opens. Otherwise the box's product screen opens directly.
	 */
	public void function_goScanner(View v) {
		token = mCache.getAsString("token");
		if (token == null) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 8);
		} else {
			SmartBoxCode mBoxCode = (SmartBoxCode) mCache.getAsObject("SmartBoxCode");
			if (mBoxCode == null) {
				Intent intent = new Intent(getActivity(), ScanSmartBoxActivity.class);
				// REORDER_TO_FRONT reuses an already running scan screen instead of stacking a new
				// one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, SCAN_REQUEST_CODE);
			} else {
				// The result is the seconds left in a 30-minute window, with startTime in
				// milliseconds. A box started 10 minutes ago gives 1800 - 600 = 1200, which skips
				// the scan. One started 31 minutes ago gives -60, so a new scan is required.
				long ressult = 30 * 60 - (System.currentTimeMillis() - mBoxCode.startTime) / 1000;
				if (ressult <= 0) {
					Intent intent = new Intent(getActivity(), ScanSmartBoxActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, SCAN_REQUEST_CODE);
				} else {
					Intent intent = new Intent(getActivity(),SmartHouseProductActivity.class);
					intent.putExtra("SmartBoxID", mBoxCode.SmartBoxID);
					startActivity(intent);
				}
			}
		}
	}

	public void function_goMoreNewProduct(View v) {
		Intent intent = new Intent(getActivity(),CommonProductListActivity.class);
		intent.putExtra("IsMoreNew", true);
		// Started through the host activity, so no result is delivered back to this fragment.
		getActivity().startActivity(intent);
	}

	public void function_goLookMsg(View v) {
		if (mCache.getAsString("token") == null) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 8);
		} else {
			Intent intent = new Intent(getContext(),MsgActivity.class);
			startActivity(intent);
		}
	}

	public void toast(String msg) {
		// The "" + prefix turns a null message into the text "null" instead of passing null to
		// makeText.
		Toast.makeText(getActivity(), "" + msg, Toast.LENGTH_SHORT).show();
	}
}
