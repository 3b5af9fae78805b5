/*
 * Shows nearby shop groups as markers on a Baidu map, centred on either a cached selected address
 * or a fresh device location fix, and optionally filtered by a product category picked in a grid.
 * onViewCreated loads the cached category list and address, then initView builds the grid and map
 * before initData chooses a path: getDataByCacheAddr when an address is cached, otherwise
 * Location, ShopLocationListener and Location2Addr reverse-geocode a fix. Both paths end in
 * GetNearbyShopUserGroupList, whose callback caches the response and calls updateMapView to redraw
 * the markers. The host SurroundingShopActivity's currentLocation, tx_addr and aq fields, and
 * several ACache keys, are shared state read and written here.
 */
package com.ralritec.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ZoomControls;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ralritec.activity.SrOpenStoreActivity;
import com.ralritec.activity.SurroundingShopActivity;
import com.ralritec.entity.Location2AddrResponse;
import com.ralritec.entity.sr.CacheAddr;
import com.ralritec.entity.sr.GetNearbyShopUserGroupListResponse;
import com.ralritec.entity.sr.GetTopNearbyProductCategoryListResponse;
import com.ralritec.entity.sr.ShopNearbyUserGroup;
import com.ralritec.entity.sr.SrCustomerAddress;
import com.ralritec.entity.sr.SrProductCategory;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;
import com.ralritec.view.CGridView;
import com.ralritec.view.ProgressDialog;
import com.ralritec.view.SrBdIconUtils;
import com.ralritec.view.SrMapSelectView;
import com.ralritec.view.SrOpenStoreTipDialog;
import com.ralritec.view.adapter.SrMapCategoryGridAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also handles marker clicks: a shop-group marker is enlarged and a popup for its group is opened.
 */
public class SrShopMapFragment extends BaseFragment implements BaiduMap.OnMarkerClickListener
{
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private SurroundingShopActivity mActivity;
	private View rootView;
	private ProgressDialog dialog;
	/**
	 * Marker currently shown with the big icon; it is switched back to the little icon when
	 * another marker is clicked or the popup is dismissed.
	 */
	private Marker preMarker;
	/**
	 * Last shop groups received, replaced by each successful request or by updateView from cache,
	 * and read by updateMapView.
	 */
	private List<ShopNearbyUserGroup> mGroups;
	private ACache mCache;
	/**
	 * Cached address holder under "cache_sr_addr"; a null SelectedAddr makes initData fall back to
	 * a device location fix.
	 */
	private CacheAddr CAddr;
	private CGridView category_grid;
	private SrMapCategoryGridAdapter adapter;
	/**
	 * Backing list given to the grid adapter; it is cleared and refilled in place so the adapter
	 * keeps seeing the same list object.
	 */
	private List<SrProductCategory> mProductCategoryList = new ArrayList<SrProductCategory>();
	private GetTopNearbyProductCategoryListResponse cr;
	private SrMapSelectView popView;
	/**
	 * Empty means no category filter; otherwise it holds the selected ProductCategoryID as text
	 * and is sent as BusinessScope.
	 */
	private String KeyWord = "";
	
	/**
	 * Built once per fragment instance and reused by every addMyLocation call.
	 */
	BitmapDescriptor my_location = BitmapDescriptorFactory
	        .fromResource(R.drawable.my_location);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_sr_shopmap, container, false);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		rootView = view;
		mActivity = (SurroundingShopActivity) view.getContext();
		mCache = ACache.get(getActivity());
		CAddr = (CacheAddr) mCache.getAsObject("cache_sr_addr");
		this.dialog = ProgressDialog.createDialog(getActivity());
		
		cr = (GetTopNearbyProductCategoryListResponse) mCache
		        .getAsObject("GetTopNearbyProductCategoryListResponse");
		
		if (cr != null)
		{
			// cleanSelected is applied and the result written back under the same key before the
			// grid is built from its list.
			cr.cleanSelected();
			mCache.put("GetTopNearbyProductCategoryListResponse", cr);
			mProductCategoryList.clear();
			mProductCategoryList.addAll(cr.ProductCategoryList);
		}
		
		// initView must run first because both data paths move and redraw mBaiduMap, which
		// initView assigns.
		initView();
		initData();
	}
	
	public void initView()
	{
		category_grid = (CGridView) rootView.findViewById(R.id.category_grid);
		adapter = new SrMapCategoryGridAdapter(getActivity(), mProductCategoryList,
		        new SrMapCategoryGridAdapter.IOnClickListener()
		        {
			        @Override
			        public void onClick(SrProductCategory item, int position)
			        {
				        // The category ID becomes the filter and ChangeAndSave2 records the
				        // position in the cache; with no known location yet, the filter only takes
				        // effect on the next request.
				        KeyWord = item.ProductCategoryID + "";
				        cr.ChangeAndSave2(mCache, position);
				        
				        if (mActivity.currentLocation != null)
				        {
					        GetNearbyShopUserGroupList(mActivity.currentLocation.getLongitude(),mActivity.currentLocation.getLatitude());
				        }
			        }
			        
			        @Override
			        public void onAlreadySelectedClick(SrProductCategory item, int position)
			        {
				        // Tapping the selected category again clears the filter, and -1 is passed
				        // to ChangeAndSave2 in place of a position.
				        KeyWord = "";
				        cr.ChangeAndSave2(mCache, -1);
				        
				        if (mActivity.currentLocation != null)
				        {
					        GetNearbyShopUserGroupList(mActivity.currentLocation.getLongitude(),mActivity.currentLocation.getLatitude());
				        }
			        }
		        });
		
		category_grid.setAdapter(adapter);
		
		mMapView = (MapView) rootView.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMarkerClickListener(this);
		
		// 隐藏地图自带的缩放控件
		int childCount = mMapView.getChildCount();
		View zoom = null;
		// Scans only the MapView's direct children and takes the first ZoomControls found.
		for (int i = 0; i < childCount; i++)
		{
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls)
			{
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);

		// Fixed default centre until a cached address or a location fix moves the map; every
		// recentre in this class uses the same 80.5f zoom.
		LatLng center = new LatLng(30.67, 104.06);
		MapStatus mMapStatus = new MapStatus.Builder().target(center)
		        .zoom(80.5f)
		        .build();
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(msu);
	}
	
	public void initData()
	{
		CAddr = (CacheAddr) mCache.getAsObject("cache_sr_addr");
		// A SelectedAddr saved earlier skips location entirely and requests shops for the cached
		// coordinates.
		if (CAddr.SelectedAddr != null)
		{
			getDataByCacheAddr();
		}
		else
		{
			Location();
		}
	}
	
	public void Location()
	{
		// A new client is built on each call; mAwaitingFix is set before start so onResume can
		// restart a fix that a pause interrupted, and the dialog stays up until the first result.
		mLocationClient = new LocationClient(rootView.getContext());
		InitLocation();
		mAwaitingFix = true;
		mLocationClient.start();
		this.dialog.show();
	}
	
	public LocationClient mLocationClient;
	private boolean mAwaitingFix = false;
	
	/**
	 * 初始化定位参数
	 */
	private void InitLocation()
	{
		ShopLocationListener mShopLocationListener = new ShopLocationListener();
		mLocationClient.registerLocationListener(mShopLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置定位模式
		option.setCoorType("bd09ll");
		// 返回的定位结果是百度经纬度
		int span = 1000;
		// Although a 1000 ms span asks for repeated fixes, the listener stops the client on its
		// first result, so each Location call yields one fix.
		option.setScanSpan(span);
		// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);
		// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
	
	/**
	 * Receives the fix, recentres the map on it and hands it to Location2Addr.
	 */
	public class ShopLocationListener implements BDLocationListener
	{
		
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Stopping here makes the periodic request one-shot; clearing mAwaitingFix keeps
			// onResume from starting it again.
			mLocationClient.stop();
			mAwaitingFix = false;
			dialog.dismiss();
			mActivity.currentLocation = location;
			
			LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
			MapStatus mMapStatus = new MapStatus.Builder().target(center)
			        .zoom(80.5f)
			        .build();
			MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(msu);
			Location2Addr(location);
		}
	}
	
	/**
	 * 地图Marker点击事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// The own-location marker carries "myLocation" true and no group, so it is ignored; shop
		// markers carry their group under "data".
		boolean isM = marker.getExtraInfo().getBoolean("myLocation", false);
		if (!isM)
		{
			ShopNearbyUserGroup item = (ShopNearbyUserGroup) marker.getExtraInfo().getSerializable("data");
			
			// The previously enlarged marker is restored to a little icon sized by its own group's
			// shop count before the new one is enlarged.
			if (preMarker != null)
			{
				ShopNearbyUserGroup item2 = (ShopNearbyUserGroup) preMarker.getExtraInfo()
				        .getSerializable("data");
				View v = SrBdIconUtils.getLittleView(getActivity(), item2.ShopNearbyUserList.size());
				preMarker.setIcon(BitmapDescriptorFactory.fromView(v));
			}
			preMarker = marker;
			View v = SrBdIconUtils.getBigView(getActivity(), item.ShopNearbyUserList.size());
			preMarker.setIcon(BitmapDescriptorFactory.fromView(v));
			popView = new SrMapSelectView(getActivity(), item);
			// On dismiss, preMarker is the marker clicked here unless a later click has already
			// replaced it.
			popView.setOnDismissListener(new PopupWindow.OnDismissListener()
			{

				@Override
				public void onDismiss() {

					ShopNearbyUserGroup item2 = (ShopNearbyUserGroup) preMarker.getExtraInfo()
					        .getSerializable("data");
					View v = SrBdIconUtils.getLittleView(getActivity(), item2.ShopNearbyUserList.size());
					preMarker.setIcon(BitmapDescriptorFactory.fromView(v));
				}} );
			popView.showAtLocation((View) getActivity().findViewById(
			        R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		
		// Returning false reports the click as not consumed, leaving the map's default marker
		// handling in place.
		return false;
	}
	
	private void Location2Addr(BDLocation location)
	{
		SrCustomerAddress addr = new SrCustomerAddress();
		// A fresh SelectedAddr holding only coordinates is cached immediately; Address is filled
		// in later by the geocoder callback, so a failed geocode leaves coordinates without an
		// address.
		CAddr.SelectedAddr = addr;
		CAddr.SelectedAddr.Latitude = location.getLatitude();
		CAddr.SelectedAddr.Longitude = location.getLongitude();
		mCache.put("cache_sr_addr", CAddr);
		
		// The geocoder query is "lat,lng", whereas the shop request built in
		// GetNearbyShopUserGroupList uses "lng,lat".
		String req = location.getLatitude() + "," + location.getLongitude();
		mActivity.aq.transformer(new GsonTransformer()).ajax(
		        "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&output=json&pois=1&location="
		                + req, Location2AddrResponse.class,
		        new AjaxCallback<Location2AddrResponse>()
		        {
			        
			        @Override
			        public void callback(String url, Location2AddrResponse response, AjaxStatus status)
			        {
				        // Status 0 is the geocoder's success code; on any other result nothing is
				        // updated and no shop request is sent.
				        if (response != null && response.status == 0)
				        {
					        // The response is stamped with the current time and stored in the
					        // activity's cache under "cache_sr_location".
					        response.updateTime = System.currentTimeMillis();
					        ((SurroundingShopActivity) mActivity).mCache.put("cache_sr_location",
					                response);
					        mActivity.tx_addr.setText(response.result.formatted_address + "");
					        CAddr.SelectedAddr.Address = response.result.formatted_address + "";
					        mCache.put("cache_sr_addr", CAddr);
					        // Shops are searched around the coordinates the geocoder returned
					        // rather than the raw fix.
					        GetNearbyShopUserGroupList(response.result.location.lng,response.result.location.lat);
				        }
			        }
		        });
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only resultCode is checked: 1 reloads the address that the returning screen left in the
		// cache, 2 starts a new location fix, and other values do nothing.
		switch (resultCode)
		{
			case 1:
				CAddr = (CacheAddr) mCache.getAsObject("cache_sr_addr");
				if (CAddr.SelectedAddr != null)
				{
					getDataByCacheAddr();
				}
				break;
			case 2:
				Location();
				break;
			default:
				break;
		}
	}
	
	public void getDataByCacheAddr()
	{
		// A BDLocation is synthesised from the cached coordinates so category clicks and
		// updateMapView treat a cached address like a real fix.
		mActivity.currentLocation = new BDLocation();
		mActivity.currentLocation.setLatitude(CAddr.SelectedAddr.Latitude);
		mActivity.currentLocation.setLongitude(CAddr.SelectedAddr.Longitude);
		
		LatLng center = new LatLng(CAddr.SelectedAddr.Latitude, CAddr.SelectedAddr.Longitude);
		MapStatus mMapStatus = new MapStatus.Builder().target(center)
		        .zoom(80.5f)
		        .build();
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(msu);
		mActivity.tx_addr.setText(CAddr.SelectedAddr.Address + "");
		GetNearbyShopUserGroupList(CAddr.SelectedAddr.Longitude, CAddr.SelectedAddr.Latitude);
	}
	
	@Override
	public void onResume()
	{
		mMapView.onResume();
		// A fix still pending when the fragment paused is requested again.
		if (mLocationClient != null && mAwaitingFix)
			mLocationClient.start();
		super.onResume();
	}
	
	@Override
	public void onPause()
	{
		mMapView.onPause();
		// mAwaitingFix is left unchanged here so onResume can tell whether a fix was still
		// outstanding.
		if (mLocationClient != null)
			mLocationClient.stop();
		super.onPause();
	}
	
	@Override
	public void onStop()
	{
		if (mLocationClient != null)
			mLocationClient.stop();
		super.onStop();
	}
	
	public void addMyLocation(double Latitude, double Longitude)
	{
		LatLng ll = new LatLng(Latitude, Longitude);
		
		// Uses the same zIndex 9 as the shop markers drawn by updateMapView.
		OverlayOptions ooA = new MarkerOptions().position(ll).icon(my_location)
		        .zIndex(9).draggable(true);
		Bundle bundle = new Bundle();
		// This flag is how onMarkerClick distinguishes this marker from shop markers.
		bundle.putBoolean("myLocation", true);
		mBaiduMap.addOverlay(ooA).setExtraInfo(bundle);
		
	}
	
	public void GetNearbyShopUserGroupList(double Longitude, double Latitude)
	{
		HashMap<String, Object> request = new HashMap<String, Object>();
		// Longitude first: Longitude 104.06 and Latitude 30.67 give "104.06,30.67".
		request.put("Location", Longitude + "," + Latitude);
		request.put("ProductCount", 3);
		if(!KeyWord.equals(""))
		{
			request.put("BusinessScope", KeyWord);
		}
		// progress(dialog) shows the shared progress dialog while the POST is in flight.
		mActivity.aq
		        .progress(dialog)
		        .transformer(new GsonTransformer())
		        .ajax("http://203.0.113.10:8088/Product/GetNearbyShopUserGroupList",
		                getRequestEntry(request),
		                GetNearbyShopUserGroupListResponse.class,
		                new AjaxCallback<GetNearbyShopUserGroupListResponse>()
		                {
			                
			                @Override
			                public void callback(String url,
			                        GetNearbyShopUserGroupListResponse response, AjaxStatus status)
			                {
				                // IsError 0 means success; the response is cached under
				                // "cache_sr_info" so updateView can redraw later without a
				                // request.
				                if (response != null && response.IsError == 0)
				                {
					                mGroups = response.ShopNearbyUserGroupList;
					                mCache.put("cache_sr_info", response);
					                updateMapView();
				                }
			                }
			                
		                }.header("Content-Type", "application/json;charset=UTF-8")
		                        .method(AQuery.METHOD_POST));
		
	}
	
	public void updateMapView()
	{
		// clear removes every overlay, including the own-location marker, so it is added again
		// below on each redraw.
		mBaiduMap.clear();
		if (mActivity.currentLocation != null)
		{
			// An empty group list offers to open a store; the own-location marker is still drawn
			// afterwards.
			if(mGroups.size() == 0 )
			{
				SrOpenStoreTipDialog sotd = new SrOpenStoreTipDialog(getContext(), new SrOpenStoreTipDialog.ITipBox() {
					
					@Override
					public void sure() {
						
						Intent intent = new Intent(getActivity(),SrOpenStoreActivity.class);
						getActivity().startActivity(intent);
					}
				}); 
				sotd.show();
			}
			
			addMyLocation(mActivity.currentLocation.getLatitude(), mActivity.currentLocation.getLongitude());
			for(ShopNearbyUserGroup item : mGroups)
			{
				// Groups without shops get no marker; each marker's icon is sized from its shop
				// count.
				if( item.ShopNearbyUserList.size() == 0)
				{
					continue;
				}
				
				LatLng ll = new LatLng(item.getLocation().lat, item.getLocation().lng);
				
				View v = SrBdIconUtils.getLittleView(getActivity(), item.ShopNearbyUserList.size());
				OverlayOptions ooA = new MarkerOptions().position(ll)
				        .icon(BitmapDescriptorFactory.fromView(v)).zIndex(9).draggable(true);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", item);
				mBaiduMap.addOverlay(ooA).setExtraInfo(bundle);
			}
		}
	}
	
	public void updateView()
	{
		// Refreshes the grid and the map purely from cached data written by other screens or by
		// earlier requests.
		cr = (GetTopNearbyProductCategoryListResponse) mCache
		        .getAsObject("GetTopNearbyProductCategoryListResponse");
		if (cr != null)
		{
			mProductCategoryList.clear();
			mProductCategoryList.addAll(cr.ProductCategoryList);
		}
		adapter.notifyDataSetChanged();
		
		GetNearbyShopUserGroupListResponse response = (GetNearbyShopUserGroupListResponse) mCache
		        .getAsObject("cache_sr_info");
		mGroups = response.ShopNearbyUserGroupList;
		updateMapView();
	}
}
