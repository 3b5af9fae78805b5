/*
 * Lists the products of one smart box in tabbed pages and guards the bottom button that leads on
 * to product scanning. The box id arrives as an intent extra and is used to request the product
 * groups. The reply is written to the cache and then read back to build the tabs. On first launch
 * a guide overlay covers the page until it is dismissed, and the dismissal is remembered in the
 * same cache. Going back always reports RESULT_OK to the caller.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.GetBoxGroupProductListResponse;
import com.ralritec.entity.SmartBoxCode;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.adapter.TabPageIndicatorAdapter;
import com.cailongwang.R;
import com.viewpagerindicator.TabPageIndicator;

public class SmartHouseProductActivity extends FragmentActivity {
	public static final String Cache_GetBoxGroupProductListResponse = "GetBoxGroupProductListResponse";
	private TabPageIndicator indicator;
	private ViewPager pager;
	private LinearLayout ly_bottom;
	private ACache mCache;
	private AQuery aq;
	private LayoutInflater mInflater;
	private GetBoxGroupProductListResponse mBoxGroupProductListResponse;
	public int SmartBoxID;
	private static final String GUID_SPOT_SETTLE = "cache_guid_spot_settle";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView; the inflater, aq and mCache
		// are set first because getContentView uses them, and initData and initView precede the
		// request because it reads SmartBoxID and its reply fills the pager.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		mInflater = LayoutInflater.from(this);
		aq = new AQuery(this);
		mCache = ACache.get(this);
		setContentView(getContentView());
		initData();
		initView();
		GetBoxGroupProductList();
	}

	public View getContentView(){
		View child;
		// Any stored value marks the guide as seen; only a missing key shows it.
		String cg = mCache.getAsString(GUID_SPOT_SETTLE);
		// 首次进入时在页面上叠加结算引导层
		if (cg == null) {
			final FrameLayout ly = new FrameLayout(this);
			View main = mInflater.inflate(R.layout.activity_smart_house_product, null);
			final View guid = mInflater.inflate(R.layout.view_spot_settle_guid, null);
			// Consuming every touch blocks the page beneath until the button is pressed.
			guid.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
			Button iknow = (Button) guid.findViewById(R.id.iknow);
			iknow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ly.removeView(guid);
					// Only the key's presence is checked in getContentView, not this value.
					mCache.put(GUID_SPOT_SETTLE, "1");
				}
			});
			ly.addView(main);
			ly.addView(guid);
			child = ly;
		} else {
			child = mInflater.inflate(R.layout.activity_smart_house_product, null);
		}
		return child;
	}

	private void initView() {
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		pager = (ViewPager) findViewById(R.id.pager);
		ly_bottom = (LinearLayout) findViewById(R.id.ly_bottom);
		ly_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No cached code, an expired code or a code bound to another box all send the user
				// to ScanSmartBoxActivity; only a live code for this box opens
				// ScannerProductActivity. REORDER_TO_FRONT brings an existing instance of the
				// target forward instead of stacking a new one.
				SmartBoxCode mBoxCode = (SmartBoxCode) mCache.getAsObject("SmartBoxCode");
				if (mBoxCode == null) {
					Intent intent = new Intent(SmartHouseProductActivity.this, ScanSmartBoxActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				} else {
					// 开柜码有效期 1800 秒
					long t = 1800L - ((System.currentTimeMillis() - mBoxCode.startTime) / 1000);
					if (t <= 0) {
						Intent intent = new Intent(SmartHouseProductActivity.this, ScanSmartBoxActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else if (SmartBoxID != mBoxCode.SmartBoxID) {
						toast("绑定信息与开柜信息不一致，请重新扫描!");
						Intent intent = new Intent(SmartHouseProductActivity.this, ScanSmartBoxActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					} else {
						Intent intent = new Intent(SmartHouseProductActivity.this, ScannerProductActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
					}
				}

			}
		});

	}

	private void initData() {
		// Defaults to 0 when the extra is missing, and that 0 is then sent as the box id.
		SmartBoxID = getIntent().getIntExtra("SmartBoxID", 0);
	}

	private void updateView() {
		mBoxGroupProductListResponse = (GetBoxGroupProductListResponse) mCache.getAsObject(Cache_GetBoxGroupProductListResponse);
		// Reads the reply back from the cache just written; only the first community becomes the
		// tab set, and an empty list leaves the pager without an adapter.
		if (mBoxGroupProductListResponse != null&&mBoxGroupProductListResponse.SmartBoxCommunityList.size()!=0) {
			TabPageIndicatorAdapter adapter = new TabPageIndicatorAdapter(getSupportFragmentManager(),mBoxGroupProductListResponse.SmartBoxCommunityList.get(0),SmartBoxID );
			pager.setAdapter(adapter);
			indicator.setViewPager(pager);
		}

	}

	public void function_goBack(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Both the header button and the system back key end up here, so the caller always sees
		// RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
	}
	public void GetBoxGroupProductList() {
		GsonTransformer trans = new GsonTransformer();
		// Plain GET with Status=1 and the box id in the query string; failed or error replies
		// leave the cache and the tabs untouched.
		aq.transformer(trans).ajax("http://203.0.113.10:8088/MarketBox/GetBoxGroupProductList?Status=1&smartboxid=" + SmartBoxID,
				GetBoxGroupProductListResponse.class, new AjaxCallback<GetBoxGroupProductListResponse>() {

					@Override
					public void callback(String url, GetBoxGroupProductListResponse response, AjaxStatus status) {
						if (response != null && response.IsError == 0) {
							mCache.put(Cache_GetBoxGroupProductListResponse, response);
							updateView();
						}
					}
				});
	}
	public void toast(String msg) {
		// Concatenating with "" shows a null message as the text "null" instead of passing null.
		Toast.makeText(this, "" + msg, Toast.LENGTH_SHORT).show();
	}
}
