/*
 * A CGridView subclass that adds nothing beyond its own type name.
 */
package com.ralritec.view;

import android.content.Context;
import android.util.AttributeSet;

public class ProductGridView extends CGridView {

	public ProductGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
