// Stand-in for the Baidu Map SDK's MapView (no map tiles are drawn): a ViewGroup holding the
// ZoomControls child the app hides, and one BaiduMap that keeps what the app puts on the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ZoomControls;

public class MapView extends android.view.ViewGroup {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addView(new ZoomControls(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	// The SDK resumes and pauses its renderer here; this stand-in renders nothing.
	public void onResume() {
	}

	public void onPause() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View zoom = getChildAt(0);
		// Only the first child is placed, at the bottom-right; the SDK also places views the app
		// adds.
		zoom.layout(r - l - zoom.getMeasuredWidth(), b - t - zoom.getMeasuredHeight(), r - l, b - t);
	}
}
