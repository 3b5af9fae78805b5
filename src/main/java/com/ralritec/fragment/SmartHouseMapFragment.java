/*
 * Plots the same nearby boxes on a Baidu map. updateView stores the response and location, then
 * posts a message. The handler centres the map on the location, adds a marker for it, and adds one
 * marker per box with the box attached in the marker's extra bundle. Tapping a box marker
 * highlights it, restores the previously highlighted one and shows a popup at the bottom of the
 * screen. A map tap or onPause clears this selection. onResume posts the message again so the
 * stored data is drawn again.
 */
package com.ralritec.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ralritec.activity.SmartHouseActivity;
import com.ralritec.entity.GetNearbySmartBoxListResponse;
import com.ralritec.entity.SmartBoxMap;
import com.ralritec.view.SmartHouseSelectView;
import com.cailongwang.R;

import java.util.List;

@SuppressLint("HandlerLeak") public class SmartHouseMapFragment extends BaseFragment implements BaiduMap.OnMarkerClickListener {

    private View rootView;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * Three icons: an unselected box, the selected box and the user's own location.
     */
    BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
    BitmapDescriptor bd_select = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_select);
    BitmapDescriptor my_location = BitmapDescriptorFactory.fromResource(R.drawable.my_location);

    private SmartHouseSelectView popView;
    private SmartHouseActivity activity;
    /**
     * The box marker currently highlighted. It is kept so that its icon can be reset to bd when a
     * different box is chosen, the map is tapped or the fragment pauses.
     */
    private Marker preMarker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart_house_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        activity = (SmartHouseActivity) getContext();
        initView();
    }

    public void initView() {
        mMapView = (MapView) rootView.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMarkerClickListener(this);
        //隐藏缩放控件
        int childCount = mMapView.getChildCount();
        View zoom = null;
        // Only the first ZoomControls child is taken.
        for (int i = 0; i < childCount; i++) {
            View child = mMapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map clears the selection: it closes the popup and resets the
                // highlighted marker.
                if (popView != null) {
                    popView.dismiss();
                }

                if (preMarker != null) {
                    preMarker.setIcon(bd);
                }
            }

        });
        //天府广场:30.67,104.06
        LatLng center = new LatLng(30.67, 104.06);

        MapStatus mMapStatus = new MapStatus.Builder().target(center).zoom(30.5f).build();
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(msu);

    }

    private BDLocation mCurrentLocation;
    private GetNearbySmartBoxListResponse mBoxListResponse;

    @Override
    public void updateView(GetNearbySmartBoxListResponse mResponseData, BDLocation currentLocation) {
        super.updateView(mResponseData, currentLocation);
        // If either argument is null, the call is ignored and the previously stored data stays in
        // use.
        if (mResponseData != null && currentLocation != null) {
            mBoxListResponse = mResponseData;
            mCurrentLocation = currentLocation;
            // Drawing is done through the handler, which runs on the Looper of the thread that
            // constructed this fragment. The message's what value is not checked by the handler.
            mHandler.sendEmptyMessage(1);
        }

    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Any exception is swallowed. For example, when onResume posts before the first
            // update, mCurrentLocation is null, so nothing is drawn.
            try {
                addMyLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                initOverlay();
            } catch (Exception e) {
            }
        }
    };

    public void initOverlay() {
        if (mBoxListResponse != null) {
            List<SmartBoxMap> list = mBoxListResponse.SmartBoxMapList;
            for (SmartBoxMap box : list) {
                LatLng ll = new LatLng(box.Latitude,box.Longitude);
                OverlayOptions ooA = new MarkerOptions().position(ll).icon(bd).zIndex(9).draggable(true);

                Bundle bundle = new Bundle();
                // The box is stored under "box" in the bundle, and onMarkerClick reads it back
                // from the marker's extra info.
                bundle.putSerializable("box", box);
                Overlay mMarkerA = mBaiduMap.addOverlay(ooA);
                mMarkerA.setExtraInfo(bundle);
            }

            // Asks the map view to redraw after the overlays are added.
            mMapView.postInvalidate();
        }

    }

    public void addMyLocation(double Latitude, double Longitude) {
        LatLng center = new LatLng(Latitude, Longitude);
        MapStatus mMapStatus = new MapStatus.Builder().target(center).zoom(30.5f).build();
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.setMapStatus(msu);

        LatLng ll = new LatLng(Latitude, Longitude);
        OverlayOptions ooA = new MarkerOptions().position(ll).icon(my_location).zIndex(9).draggable(true);
        Bundle bundle = new Bundle();
        // This flag lets onMarkerClick tell the location marker apart from box markers, whose
        // bundles lack the key.
        bundle.putBoolean("myLocation", true);
        Overlay mMarkerA = mBaiduMap.addOverlay(ooA);
        mMarkerA.setExtraInfo(bundle);
    }

    @Override
    public void onPause() {
        // Before the MapView is paused, the highlight is reset and the popup closed, so no
        // selection is still showing on return.
        if (preMarker != null) {
            preMarker.setIcon(bd);
        }
        if (popView != null)
            popView.dismiss();
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Forwards the lifecycle to the MapView, then posts a redraw using the last data stored by
        // updateView.
        mMapView.onResume();
        super.onResume();
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The default of false makes every box marker count as not the location marker.
        boolean isM = marker.getExtraInfo().getBoolean("myLocation", false);
        if (!isM) {
            if (preMarker != null) {
                preMarker.setIcon(bd);
            }
            preMarker = marker;
            SmartBoxMap box = (SmartBoxMap) marker.getExtraInfo().getSerializable("box");
            marker.setIcon(bd_select);
            // Each click builds a new popup and replaces the stored reference to the earlier one.
            popView = new SmartHouseSelectView(activity, box);
            popView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Resets whichever marker preMarker points to when the popup is dismissed.
                    preMarker.setIcon(bd);
                }

            });
            popView.showAtLocation((View) activity.findViewById(R.id.main),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        return false;
    }

}
