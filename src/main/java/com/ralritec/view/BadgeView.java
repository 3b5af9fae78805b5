/*
 * Overlays a small rounded text badge on an existing view. The constructor takes the target out of
 * its parent and puts a new FrameLayout in its place, at the same index and with the target's old
 * layout params; the target fills that FrameLayout and the badge sits on top of it. The position
 * and margin setters only store values. show() turns them into FrameLayout gravity and margins, so
 * any change takes effect on the next show().
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 显示在目标控件上的数字角标. 构造时把目标放进一个FrameLayout, 角标叠在目标上.
 * position: 1左上, 2右上, 3左下, 4右下, 其它居中; margin单位为dp
 */
public class BadgeView extends TextView {

	private int position = 2;
	private int marginH = 5;
	private int marginV = 5;

	public BadgeView(Context context, View target) {
		super(context);
		int p = dip(5);
		setPadding(p, 0, p, 0);
		setGravity(Gravity.CENTER);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		setBadgeBackgroundColor(Color.RED);
		setVisibility(View.GONE);

		// The target must already have a parent ViewGroup, because the swap below works through
		// that parent.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		container.addView(this);
	}

	private int dip(int dp) {
		// Converts dp to pixels, rounded to nearest: 5dp at density 1.5 gives 7.5 + 0.5, which
		// truncates to 8px.
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setBadgeBackgroundColor(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setCornerRadius(dip(8));
		d.setColor(color);
		setBackgroundDrawable(d);
	}

	public void setBadgePosition(int position) {
		this.position = position;
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		marginH = horizontal;
		marginV = vertical;
	}

	public void show() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Margins are applied only on the two edges the badge is anchored to; the centred default
		// uses no margins.
		int h = dip(marginH), v = dip(marginV);
		switch (position) {
		case 1:
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.setMargins(h, v, 0, 0);
			break;
		case 2:
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.setMargins(0, v, h, 0);
			break;
		case 3:
			lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
			lp.setMargins(h, 0, 0, v);
			break;
		case 4:
			lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			lp.setMargins(0, 0, h, v);
			break;
		default:
			lp.gravity = Gravity.CENTER;
		}
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
