/*
 * Computes a square scan window from the view's size, paints a translucent band on its four sides
 * and draws its outline on top. It also tells a registered listener where the window ends, so
 * callers can place content beneath it.
 */
package com.google.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Darkens the camera picture outside the square scan frame and outlines the frame (red for the
 * smart-box bind scan). ICameraOpen gets the frame's bottom edge once the frame is laid out.
 */
public class ViewfinderView extends View {
	public interface ICameraOpen {
		void onOpen(int bottom);
	}

	public boolean IsSmartBind;
	private final Paint paint = new Paint();
	private final Rect frame = new Rect();
	private ICameraOpen listener;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(4);
	}

	public void setICameraOpenListener(ICameraOpen listener) {
		this.listener = listener;
		if (!frame.isEmpty())
			notifyOpen();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The side is three fifths of the shorter edge; at 1080x1920 it is 648, with left
		// (1080-648)/2 = 216 and top (1920-648)/4 = 318, so bottom is 966.
		int side = Math.min(w, h) * 3 / 5;
		int left = (w - side) / 2, top = (h - side) / 4;
		frame.set(left, top, left + side, top + side);
		if (listener != null)
			notifyOpen();
	}

	private void notifyOpen() {
		// Posted so that onOpen runs on the UI thread after the current layout pass, never inside
		// onSizeChanged; a listener registered after layout still gets the bottom edge through
		// setICameraOpenListener.
		post(() -> listener.onOpen(frame.bottom));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, w, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, w, h, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(IsSmartBind ? 0xffc30b23 : 0xff00c853);
		canvas.drawRect(frame, paint);
	}
}
