package com.ralritec.view;

import android.content.Context;
import android.util.AttributeSet;

public class SrPickerView extends PickerView {

	public SrPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
