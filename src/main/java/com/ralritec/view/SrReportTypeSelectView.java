/*
 * Shows a bottom picker popup for choosing one report reason and returns the picked text through
 * OnClick. The list defaults to four built-in entries unless the caller passes its own. The
 * starting index sets both the wheel's first selection and the text reported if the user confirms
 * without scrolling.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class SrReportTypeSelectView extends PopupWindow implements
		View.OnClickListener {

	private Context activity;
	private View mPopView;
	private TextView cancel, confirm;
	private SrPickerView type_pv;
	private OnClick click;
	private String currentMsg;
	/**
	 * Double-brace initialization creates an anonymous ArrayList subclass, which is why it carries
	 * a serialVersionUID.
	 */
	private List<String> types = new ArrayList<String>() {
		private static final long serialVersionUID = 5836323550129599111L;
		{
			add("\u5546\u54c1\u8d28\u91cf\u95ee\u9898");
			add("\u7f51\u4e0a\u9500\u552e\u4ef7\u683c\u9ad8\u4e8e\u5e97\u94fa\u9500\u552e\u4ef7\u683c");
			add("\u914d\u9001\u95ee\u9898");
			add("\u5546\u54c1\u63cf\u8ff0\u4e0e\u5b9e\u7269\u4e0d\u540c");
		}
	};

	private int defautIndex = 1;

	public SrReportTypeSelectView(Context activity, List<String> datas,
			int defaultShow, OnClick click) {
		if (datas != null) {
			this.types = datas;
		}
		// defaultShow must be a valid index of the list in use, because initView reads
		// types.get(defautIndex) right away; with the built-in list that means 0 to 3.
		this.defautIndex = defaultShow;
		this.activity = activity;
		this.click = click;
		initView();
	}

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater.inflate(R.layout.view_sr_report_type, null);
		cancel = (TextView) mPopView.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		confirm = (TextView) mPopView.findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		type_pv = (SrPickerView) mPopView.findViewById(R.id.type_pv);
		currentMsg = types.get(defautIndex);
		type_pv.setData(types);
		type_pv.setSelected(defautIndex);
		type_pv.setOnSelectListener(new SrPickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				// Each wheel change replaces currentMsg, which is what confirm reports.
				currentMsg = text;
			}
		});
		this.setContentView(mPopView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed before either callback runs. click must not be null, because it
		// is called without a check.
		dismiss();
		switch (v.getId()) {
		case R.id.confirm:
			click.onConfirm(currentMsg);
			break;
		case R.id.cancel:
			click.onCancel();
			break;
		}
	}

	public interface OnClick {
		public void onConfirm(String value);

		public void onCancel();
	}
}
