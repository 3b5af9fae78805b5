/*
 * Shows a non-cancellable message dialog whose confirm button dismisses it and then calls
 * ITipBox.sure if a listener was given.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.cailongwang.R;

public class TipBoxDialog extends Dialog {

	private TextView tip_dialog_content, tip_sure;
	private ITipBox ib;

	public TipBoxDialog(Context context, ITipBox ib) {
		super(context, R.style.CustomProgressDialog);
		this.ib = ib;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(R.layout.view_tip_box_dialog);
		initView();
	}

	private void initView() {
		tip_dialog_content = (TextView) findViewById(R.id.tip_dialog_content);
		tip_sure = (TextView) findViewById(R.id.tip_sure);
		tip_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (ib != null) {
					ib.sure();
				}
			}
		});
	}

	public void show(String title, String msg) {
		// show() must run first: the dialog's onCreate, which finds tip_dialog_content, runs on
		// the first show, so setting the text earlier would hit a null field. The title argument
		// is not used.
		show();
		tip_dialog_content.setText(msg);
	}

	public void show(String title, Spanned msg) {
		show();
		tip_dialog_content.setText(msg);
	}

	public interface ITipBox {
		public void sure();
	}
}
