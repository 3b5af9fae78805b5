/*
 * Measures with a very large AT_MOST height, so the list grows to show every row instead of
 * scrolling. This lets it sit inside a ScrollView or inside another list's row.
 */
package com.ralritec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 显示全部行的ListView, 用于ScrollView和列表行中
 */
public class CListView extends ListView {

	public CListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
