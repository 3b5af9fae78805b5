/*
 * Shows a modal dialog with an amount and a fixed notice text, calling ITipBox.sure when the user
 * confirms. Back-press cancellation is off, so the dialog closes only through its confirm or close
 * control, and only confirm reaches the callback.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cailongwang.R;

public class SrTipBoxDialog extends Dialog {
	private TextView money, desc, tip_sure;
	private View close;
	private ITipBox ib;
	private String srtDesc = "\u6e29\u99a8\u63d0\u793a:\u56e0\u9c9c\u6d3b\u5546\u54c1\u7684\u91cd\u91cf\u4e0e\u5b9e\u9645\u4e2d\u4f1a\u6709\u4e00\u4e9b\u8bef\u5dee,\u8ba2\u5355\u4ef7\u683c\u4f1a\u6839\u636e\u5546\u54c1\u7684\u5b9e\u9645\u4ef7\u683c\u7ed3\u7b97,\u5dee\u989d\u90e8\u5206\u8fd4\u8fd8", strMoney;

	public SrTipBoxDialog(Context context, String strMoney, ITipBox ib) {
		super(context, R.style.CustomProgressDialog);
		this.ib = ib;
		this.strMoney = strMoney;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(R.layout.view_sr_order_submit_dialog);
		initView();
	}

	private void initView() {
		money = (TextView) findViewById(R.id.money);
		money.setText(strMoney);
		desc = (TextView) findViewById(R.id.desc);

		// The first five characters of the notice are drawn at 13 dip in dark gray. The notice
		// must stay at least five characters long, or setSpan throws.
		SpannableString sp = new SpannableString(srtDesc);
		sp.setSpan(new AbsoluteSizeSpan(13, true), 0, 5,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(
				new ForegroundColorSpan(Color.parseColor("#333333")),
				0, 5,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		desc.setText(sp);
		tip_sure = (TextView) findViewById(R.id.tip_sure);
		tip_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before sure is called, and a null listener is simply
				// skipped.
				dismiss();
				if (ib != null) {
					ib.sure();
				}
			}
		});
		close = findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close dismisses the dialog without notifying the listener.
				dismiss();
			}
		});
	}

	public interface ITipBox {
		public void sure();
	}
}
