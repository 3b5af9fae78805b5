/*
 * A subclass of CommonDatePickerDialog that passes its constructor arguments through unchanged.
 */
package com.ralritec.view;

import android.content.Context;

public class CommonDatePickerDialog2 extends CommonDatePickerDialog {

	public CommonDatePickerDialog2(Context context, long defaultTime, ICustomerDatePicker ip) {
		super(context, defaultTime, ip);
	}
}
