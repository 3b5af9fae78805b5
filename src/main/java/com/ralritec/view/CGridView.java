/*
 * Measures with a very large AT_MOST height, so the grid grows to fit all its rows instead of
 * scrolling. This lets it sit inside another scrolling container.
 */
package com.ralritec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部行的GridView, 用于ScrollView, 列表行和弹出框中
 */
public class CGridView extends GridView {

	public CGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
