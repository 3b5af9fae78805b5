// Stand-in for the Baidu Map SDK's BitmapDescriptor (a marker image): keeps the drawable id or the
// View it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {
	public final int resourceId;
	public final View view;

	/**
	 * Nothing is drawn to a bitmap, unlike the SDK.
	 */
	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}
}
