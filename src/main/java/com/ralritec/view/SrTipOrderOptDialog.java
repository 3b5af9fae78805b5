package com.ralritec.view;

import android.content.Context;

/**
 * 订单操作确认
 */
public class SrTipOrderOptDialog extends SelectBoxDialog {

	private String msg;

	public SrTipOrderOptDialog(Context context, String msg, ITipBox ib) {
		super(context, ib);
		this.msg = msg;
	}

	@Override
	public void show() {
		show(null, msg);
	}

	public interface ITipBox extends ISelectBox {
	}
}
