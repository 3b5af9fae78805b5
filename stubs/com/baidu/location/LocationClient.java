// Stand-in for the Baidu Location SDK's LocationClient (no GPS or network positioning): each start()
// delivers one fix on the main thread, taken from the system properties location.latitude and
// location.longitude (default 30.67, 104.06). stop() drops a fix not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable fix = () -> {
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(System.getProperty("location.latitude", "30.67")));
		location.setLongitude(Double.parseDouble(System.getProperty("location.longitude", "104.06")));
		for (BDLocationListener listener : listeners)
			listener.onReceiveLocation(location);
	};

	/**
	 * The context is ignored, while the SDK uses it to run its location service.
	 */
	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	// The options choose how the SDK positions; the stand-in's fix does not depend on them.
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.removeCallbacks(fix);
		handler.post(fix);
	}

	public void stop() {
		handler.removeCallbacks(fix);
	}
}
