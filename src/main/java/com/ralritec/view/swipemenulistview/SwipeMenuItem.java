package com.ralritec.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a background, a centred icon and a width in px.
 */
public class SwipeMenuItem {

	private Context mContext;
	Drawable background;
	Drawable icon;
	int width;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setBackground(int resId) {
		this.background = mContext.getResources().getDrawable(resId);
	}

	public void setIcon(int resId) {
		this.icon = mContext.getResources().getDrawable(resId);
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
