/*
 * Swipe-menu list that can cap its own height: onMeasure replaces the parent's height spec with an
 * AT_MOST limit of maxHeight pixels whenever maxHeight is zero or more.
 */
package com.ralritec.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ralritec.view.swipemenulistview.SwipeMenuListView;

public class ScanListView extends SwipeMenuListView {

	public ScanListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScanListView(Context context) {
		super(context);
	}

	public ScanListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int maxHeight;

    @Override
    public void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        // A negative maxHeight keeps the parent's spec; a value of 600 measures the list at up to
        // 600 px, or less if its rows need less.
        heightMeasureSpec = maxHeight > -1 ? MeasureSpec.makeMeasureSpec(
                                                     maxHeight, MeasureSpec.AT_MOST)
                : heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
