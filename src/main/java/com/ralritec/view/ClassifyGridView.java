/*
 * A CGridView subclass that adds nothing beyond its own type name.
 */
package com.ralritec.view;

import android.content.Context;
import android.util.AttributeSet;

public class ClassifyGridView extends CGridView {

	public ClassifyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
