package com.ralritec.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 不能左右滑动的ViewPager, 只由代码切换页面
 */
public class NotScrollViewPager extends CViewPager {

	public NotScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScanScroll(false);
	}
}
