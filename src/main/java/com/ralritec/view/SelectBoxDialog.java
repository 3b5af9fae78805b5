package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cailongwang.R;

/**
 * 确认对话框: 标题, 内容和两个按钮, 每个按钮关闭对话框后调用一个ISelectBox方法
 */
public class SelectBoxDialog extends Dialog {

	private TextView select_dialog_title;
	private TextView tip_dialog_content;
	private TextView select_cancel;
	private TextView select_sure;
	private ISelectBox isb;

	public SelectBoxDialog(Context context, ISelectBox isb) {
		super(context, R.style.CustomProgressDialog);
		this.isb = isb;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(R.layout.view_select_box_dialog);
		initView();
	}

	private void initView() {
		select_dialog_title = (TextView) findViewById(R.id.select_dialog_title);
		tip_dialog_content = (TextView) findViewById(R.id.tip_dialog_content);
		select_sure = (TextView) findViewById(R.id.select_sure);
		select_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				isb.sure();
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

	/**
	 * 在show之后调用, t1为取消按钮, t2为确认按钮
	 */
	public SelectBoxDialog setSelectButton(String t1, String t2) {
		select_cancel.setText(t1);
		select_sure.setText(t2);
		return this;
	}

	/**
	 * title为null时保留默认标题
	 */
	public SelectBoxDialog show(String title, CharSequence msg) {
		super.show();
		if (title != null) {
			select_dialog_title.setText(title);
		}
		tip_dialog_content.setText(msg);
		return this;
	}

	public interface ISelectBox {
		public void sure();

		public void cancel();
	}
}
