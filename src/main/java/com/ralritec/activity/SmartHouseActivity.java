/*
 * Shows nearby smart boxes on either a map page or a list page of a non-swiping pager, fed by one
 * network query made after a single location fix. onCreate builds both pages with the list shown
 * first, then starts location. The listener stops the client on the first fix, stores it and posts
 * the coordinates, and a good reply is kept and pushed into whichever page is current. Switching
 * pages pushes the kept reply into the newly shown page if that page has not been updated yet. A
 * help overlay, added on demand, opens an image screen when a marked region of it is tapped.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ralritec.entity.GetNearbySmartBoxListResponse;
import com.ralritec.fragment.BaseFragment;
import com.ralritec.fragment.SmartHouseListFragment;
import com.ralritec.fragment.SmartHouseMapFragment;
import com.ralritec.util.GsonTransformer;
import com.ralritec.util.Utils;
import com.ralritec.view.NotScrollViewPager;
import com.ralritec.view.adapter.SHFragmentPagerAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class SmartHouseActivity extends BaseFragmentActivity {
	/**
	 * Sent unchanged as the "Distance" request parameter; the product works out to 300000.
	 */
	public static final long Distance = 5*60*1000;//最大搜索范围
	public static final String Cache_history_select = "cache_history_select";
	public LocationClient mLocationClient;//定位 控制器
	public BDLocation currentLocation;//当前位置
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private NotScrollViewPager viewpager;
	private SmartHouseMapFragment mapFragment;
	private SmartHouseListFragment listFragment;
	private Fragment currentFragment;
	/**
	 * Last good reply, kept so a page shown later can be filled without a new request; null until
	 * the first reply arrives.
	 */
	private GetNearbySmartBoxListResponse mResponseData;
	private ViewGroup content;
	private View tip;
	/**
	 * The four fractions bound the tappable region inside the tip image, relative to its measured
	 * width and height; for a 1000×1200 px tip, a release counts only for x between 292 and 652
	 * and y between 184.8 and 306.
	 */
	private double lr = 0.292;// 电子的左边
	private double rr = 0.652;// 电子的右边
	private double tr = 0.154;// 电子的顶边
	private double br = 0.255;// 电子的底边
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_house);
		initView();
		InitLocation();
	}

	public void initView() {
		viewpager = (NotScrollViewPager) findViewById(R.id.viewpager);
		mapFragment = new SmartHouseMapFragment();
		listFragment = new SmartHouseListFragment();
		mFragmentList.add(mapFragment);
		mFragmentList.add(listFragment);
		viewpager.setAdapter(new SHFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList));
		// Item 1 is the list page; currentFragment must match the shown item because
		// function_switch and the reply callback both rely on it.
		viewpager.setCurrentItem(1, false);
		currentFragment = listFragment;
	}

	/**
	 * 初始化定位服务
	 */
	private void InitLocation() {
		// 声明LocationClient类
		mLocationClient = new LocationClient(getApplicationContext());
		// 注册监听函数
		MyLocationListener mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		// 设置定位服务属性
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("bd09ll");// 设置返回的坐标类型
		int span = 1000;
		// The scan span would repeat fixes every 1000 ms, but the listener stops the client after
		// the first one, so one request normally goes out per start.
		option.setScanSpan(span); // 设置定位时间间隔
		option.setIsNeedAddress(true); // 返回详细地址
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopping first keeps the one-second scan from sending a new query on every later
			// fix.
			mLocationClient.stop();
			currentLocation = location;
			GetNearbySmartBoxList(location.getLatitude(), location.getLongitude());
		}
	}

	public void GetNearbySmartBoxList(double Latitude, double Longitude) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Distance", Distance);
		params.put("Latitude", Latitude);
		params.put("Longitude", Longitude);
		GsonTransformer trans = new GsonTransformer();
		// Parameters go through getRequestEntry as a POST body with the JSON Content-Type set
		// below; GsonTransformer parses the reply into GetNearbySmartBoxListResponse.
		aq.transformer(trans).ajax("http://203.0.113.10:8088/SmartBox/GetNearbySmartBoxList", getRequestEntry(params), GetNearbySmartBoxListResponse.class,
				new AjaxCallback<GetNearbySmartBoxListResponse>() {

					@Override
					public void callback(String url, GetNearbySmartBoxListResponse response, AjaxStatus status) {
						// Null replies or ones with IsError other than 0 are dropped silently,
						// leaving earlier data and pages as they were; only the current page is
						// updated here, and the other is filled later by function_switch.
						if (response != null && response.IsError == 0) {
							mResponseData = response;
							((BaseFragment)currentFragment).updateView(mResponseData,currentLocation);
						}
					}
				}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}

	@Override
	public void onStop() {
		// 停止定位
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A fix still pending when the screen stopped is requested again.
		if (currentLocation == null)
			mLocationClient.start();
	}

	public void function_switch(View v) {
		Button btn_switch = (Button) v;
		if (currentFragment == mapFragment) {
			viewpager.setCurrentItem(1, false);
			currentFragment = listFragment;
			btn_switch.setBackgroundResource(R.drawable.switch_map);
		} else {
			viewpager.setCurrentItem(0, false);
			currentFragment = mapFragment;
			btn_switch.setBackgroundResource(R.drawable.switch_shoplist);
		}
		// IsUpdate lets a page skip repeat updates; a page not yet updated since the reply arrived
		// is filled now with the stored reply and location.
		if(!((BaseFragment)currentFragment).IsUpdate&&mResponseData!=null){
			((BaseFragment)currentFragment).updateView(mResponseData,currentLocation);
		}
	}

	public void function_about_e(View v) {
		tintManager.setStatusBarTintResource(R.color.green50);
		content = (ViewGroup) findViewById(android.R.id.content);
		// Each call inflates a fresh overlay and adds it to the window's content view; it is
		// removed on the first handled touch.
		tip = LayoutInflater.from(this).inflate(R.layout.view_sh_e_about_tip, null);
		View v_tip = tip.findViewById(R.id.v_tip);
		int w = Utils.getScreenWidth(this);
		w = w - Utils.dip2px(this, 13 * 2);
		// Width is the screen width less 13 dp per side, and height keeps a 1:1.217 ratio; a 1080
		// px screen at density 3 gives 1080 − 78 = 1002 px wide and (int)(1002 × 1.217) = 1219 px
		// high.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(w, (int) (w * 1.217));
		int hhh;
		// From API 19 on, the top margin also adds the status bar height from Utils.getStatusBarH,
		// so the tip still sits 36 dp below it.
		if(Build.VERSION.SDK_INT<19){
			hhh=Utils.dip2px(this, 20 + 16);
		}else{
			hhh=Utils.dip2px(this, 20 + 16)+Utils.getStatusBarH(getResources());
		}
		p.setMargins(Utils.dip2px(this, 20), hhh, Utils.dip2px(this, 6), 0);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		v_tip.setLayoutParams(p);
		content.addView(tip);
		// Touches outside the tip land here: any event closes the overlay and restores the green
		// status bar tint that green50 replaced above.
		tip.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				content.removeView(tip);
				tintManager.setStatusBarTintResource(R.color.green);
				return true;
			}
		});
		v_tip.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int h = v.getHeight();
				int w = v.getWidth();
				// Only the release is acted on, but returning true for every event keeps the whole
				// gesture on the tip, so the outer listener never closes it first; both branches
				// close the overlay and restore the tint, and a release inside the region also
				// opens AboutShowImageActivity.
				if (e.getAction() == MotionEvent.ACTION_UP) {
					if (e.getX() < w * rr && e.getX() > w * lr && e.getY() > h * tr && e.getY() < h * br) {
						Intent intent = new Intent(v.getContext(), AboutShowImageActivity.class);
						startActivity(intent);
						content.removeView(tip);
						tintManager.setStatusBarTintResource(R.color.green);
					} else {
						content.removeView(tip);
						tintManager.setStatusBarTintResource(R.color.green);
					}
				}
				return true;
			}
		});
	}

}
