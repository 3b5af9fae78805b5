/*
 * Non-cancelable dialog asking whether to open a box, sized to 90% of the screen width each time
 * it is shown. The confirm button dismisses it and then runs the ITipBox callback, if one was
 * given; the close button only dismisses.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralritec.util.Utils;
import com.cailongwang.R;

/**
 * 是否开通菜箱
 */
public class SrOpenStoreTipDialog extends Dialog {
	private TextView tip_sure;
	private View close;

	private ITipBox ib;

	public interface ITipBox {
		void sure();
	}

	public SrOpenStoreTipDialog(Context context, ITipBox ib) {
		super(context, R.style.CustomProgressDialog);
		this.ib = ib;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back and outside taps are ignored, so the two buttons are the only ways out.
		this.setCancelable(false);
		setContentView(R.layout.view_sr_open_store_dialog);
		initView();
	}

	/**
	 * 设置Dialog布局
	 */
	public void initDaliog() {
		Window win = this.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		// Example: on a 1080 px wide screen the window is 972 px wide.
		lp.width = (int) (Utils.getScreenWidth(this.getContext()) * 0.9);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tip_sure = (TextView) findViewById(R.id.tip_sure);
		tip_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the callback, so the callback can open another dialog without
				// this one still on top.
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
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		super.show();
		// Applied after super.show(), and again on every show, so the width holds each time the
		// dialog reappears.
		initDaliog();
	}

}
