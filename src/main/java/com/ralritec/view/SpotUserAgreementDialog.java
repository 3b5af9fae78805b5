package com.ralritec.view;

import android.content.Context;
import android.text.Html;

/**
 * 现场购买协议, info为HTML
 */
public class SpotUserAgreementDialog extends SelectBoxDialog {

	private String info;

	public SpotUserAgreementDialog(Context context, String info, final OnClick onClick) {
		super(context, new ISelectBox() {
			@Override
			public void sure() {
				onClick.OnConfirm();
			}

			@Override
			public void cancel() {
				onClick.onCancel();
			}
		});
		this.info = info;
	}

	@Override
	public void show() {
		show("现场购买协议", Html.fromHtml(info)).setSelectButton("不同意", "同意");
	}

	public interface OnClick {
		public void OnConfirm();

		public void onCancel();
	}
}
