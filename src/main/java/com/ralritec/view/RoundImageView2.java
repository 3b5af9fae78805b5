/*
 * A RoundImageView subclass that adds nothing beyond its own type name.
 */
package com.ralritec.view;

import android.content.Context;
import android.util.AttributeSet;

public class RoundImageView2 extends RoundImageView {

	public RoundImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
