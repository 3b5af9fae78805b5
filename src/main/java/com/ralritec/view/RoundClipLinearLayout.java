/*
 * A LinearLayout whose own drawing is clipped to a rectangle with rounded corners.
 */
package com.ralritec.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralritec.util.Utils;

@SuppressLint("DrawAllocation")
public class RoundClipLinearLayout extends LinearLayout {
	/**
	 * Corner radius in pixels; the constructor replaces 40 with 5 dp converted for the device.
	 */
	public int RADIUS_IN_PIXELS = 40;

	public RoundClipLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		RADIUS_IN_PIXELS = Utils.dip2px(context, 5);
	}

	/**
	 * A LinearLayout runs onDraw only when it has something of its own to draw, such as a
	 * background.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		Path clipPath = new Path();
		// The round rect follows the canvas clip bounds, so its corners sit on the edges of the
		// area being redrawn.
		RectF rect = new RectF(canvas.getClipBounds());
		clipPath.addRoundRect(rect, RADIUS_IN_PIXELS, RADIUS_IN_PIXELS,
				Path.Direction.CW);
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
}
