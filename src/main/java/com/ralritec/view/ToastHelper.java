package com.ralritec.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

/** 类似Toast的浮层，可设任意显示时长(ms)和窗口动画 */
public class ToastHelper {
	private final WindowManager windowManager;
	private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	private View view;
	private int duration;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable hideTask;

	public ToastHelper(Context context) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.format = PixelFormat.TRANSLUCENT;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
	}

	public void setView(View view) {
		this.view = view;
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		params.gravity = gravity;
		params.x = xOffset;
		params.y = yOffset;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setAnimation(int styleRes) {
		params.windowAnimations = styleRes;
	}

	public void show() {
		handler.removeCallbacks(hideTask);
		if (view.getParent() != null) {
			windowManager.removeView(view);
		}
		windowManager.addView(view, params);
		hideTask = new Runnable() {
			public void run() {
				if (view.getParent() != null) {
					windowManager.removeView(view);
				}
			}
		};
		handler.postDelayed(hideTask, duration);
	}
}
