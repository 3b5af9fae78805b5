/*
 * A TextView that always reports itself focused, so a marquee set in XML keeps scrolling even when
 * the view never gets real focus.
 */
package com.ralritec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 不需要焦点也一直滚动的跑马灯TextView (ellipsize=marquee在XML中设置)
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
