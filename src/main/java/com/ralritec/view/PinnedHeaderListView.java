/*
 * Draws a caller-supplied header view over the list after the rows are drawn. The header is
 * measured and laid out along with the list. configureHeaderView then asks the adapter for a state
 * and either hides the header, pins it at the top, or shifts it up as the first row's bottom
 * rises.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 分组列表, 当前分组的标题固定在顶部, 被下一个分组的标题顶上去.
 * 适配器实现PinnedHeaderAdapter, 并在onScroll中调用configureHeaderView
 */
public class PinnedHeaderListView extends ListView {

	private View mHeaderView;
	private boolean mHeaderViewVisible;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * 状态: 0 隐藏, 1 显示在顶部, 2 被下一个分组顶上去
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || getAdapter() == null) {
			return;
		}
		// The adapter must implement PinnedHeaderAdapter; otherwise this cast fails.
		PinnedHeaderAdapter adapter = (PinnedHeaderAdapter) getAdapter();
		switch (adapter.getPinnedHeaderState(position)) {
		case 0:
			mHeaderViewVisible = false;
			break;
		case 1:
			adapter.configurePinnedHeader(mHeaderView, position, 255);
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			mHeaderViewVisible = true;
			break;
		case 2:
			View first = getChildAt(0);
			if (first != null) {
				// The offset stays zero until the first row's bottom rises above the header
				// height. With a 60px header and the first row's bottom at 45px, y is -15 and
				// alpha is 255*45/60 = 191.
				int y = Math.min(0, first.getBottom() - mHeaderViewHeight);
				adapter.configurePinnedHeader(mHeaderView, position, 255 * (mHeaderViewHeight + y) / mHeaderViewHeight);
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
				mHeaderViewVisible = true;
			}
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible) {
			// The header is not a real child of the list, so it is drawn by hand after the rows to
			// appear on top.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	public interface PinnedHeaderAdapter {
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}
}
