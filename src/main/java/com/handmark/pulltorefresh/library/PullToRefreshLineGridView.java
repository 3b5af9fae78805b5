/*
 * Gives the pull-to-refresh wrapper a vertically pulled grid that paints its own cell separators,
 * while empty-view handling and overscroll are routed back through the wrapper.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/**
 * PullToRefreshGridView whose grid draws a line below and right of every cell.
 */
public class PullToRefreshLineGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshLineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected final GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gv = new InternalLineGridView(context, attrs);
		gv.setId(R.id.gridview);
		return gv;
	}

	final class InternalLineGridView extends GridView implements EmptyViewMethodAccessor {
		private final Paint linePaint = new Paint();

		public InternalLineGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
			linePaint.setColor(0xffe5e5e5);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Outside calls go to the wrapper; the grid's own empty view is set only through
			// setEmptyViewInternal.
			PullToRefreshLineGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			// Children are drawn first so the separators land on top of cell content.
			super.dispatchDraw(canvas);
			// Only the right and bottom edges of each visible cell are drawn, so a shared edge is
			// stroked once and the outer left and top borders stay bare; a row of 3 cells gets 3
			// vertical lines.
			for (int i = 0; i < getChildCount(); i++) {
				View c = getChildAt(i);
				canvas.drawLine(c.getRight(), c.getTop(), c.getRight(), c.getBottom(), linePaint);
				canvas.drawLine(c.getLeft(), c.getBottom(), c.getRight(), c.getBottom(), linePaint);
			}
		}

		@Override
		protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			// The superclass result is kept and returned unchanged, and the deltas and positions
			// are then passed to OverscrollHelper together with the wrapper.
			final boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
					scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
			OverscrollHelper.overScrollBy(PullToRefreshLineGridView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
			return returnValue;
		}
	}
}
