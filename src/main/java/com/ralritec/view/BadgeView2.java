/*
 * A BadgeView subclass that changes nothing but its type.
 */
package com.ralritec.view;

import android.content.Context;
import android.view.View;

public class BadgeView2 extends BadgeView {

	public BadgeView2(Context context, View target) {
		super(context, target);
	}
}
