/*
 * Reuses ScanInputDialog's layout and callback. After the parent's onCreate, it retitles the
 * dialog and switches the code_input field to email-address text entry.
 */
package com.ralritec.view;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.cailongwang.R;

/**
 * 输入邮箱, 邮箱格式由调用者校验
 */
public class EmailInputDialog extends ScanInputDialog {

	public EmailInputDialog(Context context, ISelectBox isb) {
		super(context, isb);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first so that the views looked up below already exist.
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.select_dialog_title)).setText("请输入邮箱");
		EditText input = (EditText) findViewById(R.id.code_input);
		input.setHint("邮箱地址");
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}
}
