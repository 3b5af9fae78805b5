/*
 * A bare Dialog created with the CustomProgressDialog style; it adds no behaviour of its own.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;

import com.cailongwang.R;

/**
 * 承载AddressSelectAdapter的地区选择对话框
 */
public class AddressSelectBoxDialog extends Dialog {

	public AddressSelectBoxDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
	}
}
