/*
 * A pull-to-refresh wrapper around an ObservableScrollView whose scroll listener drives the
 * ActionBar background alpha. bindingActionBar must be called before setActionBarBgDrawable,
 * because that method uses the ActionBar. Fading stays off until a drawable is set, and the status
 * bar tint changes only when the opaque state flips.
 */
package com.ralritec.view;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.cailongwang.R;
import com.handmark.pulltorefresh.library.ObservableScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralritec.util.SystemBarTintManager;

/**
 * 可上拉加载的ScrollView, 随滚动距离把ActionBar背景从透明渐变到不透明(滚过fadingOffset时完全不透明),
 * 不透明时状态栏着色为green
 */
public class FadingScrollView2 extends PullToRefreshBase<ObservableScrollView> {

	/**
	 * Scroll distance in pixels at which the background becomes fully opaque.
	 */
	private int fadingOffset = 1;
	private ActionBar actionBar;
	private SystemBarTintManager tintManager;
	private Drawable bgDrawable;
	private boolean opaque;

	public FadingScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFadingOffset(int fadingOffset) {
		this.fadingOffset = fadingOffset;
	}

	public void bindingActionBar(ActionBar actionBar, SystemBarTintManager tintManager) {
		this.actionBar = actionBar;
		this.tintManager = tintManager;
	}

	public void setActionBarBgDrawable(Drawable bgDrawable) {
		this.bgDrawable = bgDrawable;
		bgDrawable.setAlpha(0);
		actionBar.setBackgroundDrawable(bgDrawable);
	}

	private void updateFading(int scrollY) {
		if (bgDrawable == null) {
			return;
		}
		// A linear ramp clamped to 0..255. With fadingOffset 400, scrollY 200 gives 127, and any
		// overscroll below zero counts as 0.
		int alpha = Math.min(255, Math.max(0, scrollY) * 255 / fadingOffset);
		bgDrawable.setAlpha(alpha);
		// Comparing against the stored flag avoids resetting the tint on every scroll step.
		if ((alpha == 255) != opaque) {
			opaque = alpha == 255;
			tintManager.setStatusBarTintResource(opaque ? R.color.green : android.R.color.transparent);
		}
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected ObservableScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ObservableScrollView scrollView = new ObservableScrollView(context, attrs);
		scrollView.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				updateFading(y);
			}
		});
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		// Pulling from the top starts only when the content is scrolled to the very top.
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = getRefreshableView().getChildAt(0);
		// Pulling from the bottom starts once the scroll reaches the content height minus this
		// view's height. With no content child, it never starts.
		return child != null && getRefreshableView().getScrollY() >= child.getHeight() - getHeight();
	}
}
