/*
 * A modal dialog that collects a free-text cancellation reason and reports the result through
 * ISelectBox. It can't be cancelled with the back key, so the only exits are its two buttons; each
 * one dismisses the dialog, then calls sure with the typed text or calls cancel.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cailongwang.R;

public class CancelOrderDialog extends Dialog {

	private EditText select_dialog_content;
	private TextView select_sure;
	private TextView select_cancel;
	private ISelectBox isb;
	private TextView select_dialog_title;

	public CancelOrderDialog(Context context, ISelectBox isb) {
		super(context, R.style.CustomProgressDialog);
		this.isb = isb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(R.layout.view_cancel_order_dialog);
		initView();
	}

	private void initView() {
		select_dialog_title = (TextView) findViewById(R.id.select_dialog_title);
		select_dialog_content = (EditText) findViewById(R.id.select_dialog_content);
		select_sure = (TextView) findViewById(R.id.select_sure);
		select_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Reads the text after dismiss; the EditText keeps its content, so the reason
				// still comes through.
				isb.sure(getInputMsg());
			}
		});
		select_cancel = (TextView) findViewById(R.id.select_cancel);
		select_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				isb.cancel();
			}
		});

	}

	public void show(String title) {
		// show comes first because onCreate, which creates the views, runs on the first show;
		// setting the title earlier would hit a null view. A null title keeps the layout's
		// default.
		show();
		if (title != null)
			select_dialog_title.setText(title);
	}

	public String getInputMsg() {
		return select_dialog_content.getText().toString();
	}

	public  interface ISelectBox {
		public void sure(String msg);

		public void cancel();
	}
}
