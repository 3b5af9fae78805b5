/*
 * The client is configured once in the constructor. start can be called again for another fix,
 * since the listener only stops the client rather than releasing it.
 */
package com.ralritec.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位: one bd09ll fix per start(); the client stops on the first result.
 */
public class LocationUtils {
	public interface OnLocationListener {
		void onReceiveLocation(BDLocation location);
	}

	private final LocationClient client;

	public LocationUtils(Context context, final OnLocationListener listener) {
		client = new LocationClient(context);
		client.registerLocationListener(location -> {
			// The client is stopped before the callback runs, so this request ends even if the
			// listener throws.
			client.stop();
			listener.onReceiveLocation(location);
		});
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		client.setLocOption(option);
	}

	public void start() {
		client.start();
	}
}
