/*
 * The constructor builds the list of allowed delivery dates from the mode string and pairs each
 * date with a label for a PickerView. The chosen Calendar, or a cancel, is reported through
 * ICustomerDatePicker. For the daily, weekly and monthly modes, candidate dates are the next 90
 * days starting tomorrow; explicit dates are taken as parsed. One selected index is shared by the
 * constructor default, the picker listener and the confirm click.
 */
package com.ralritec.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cailongwang.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 配送日期选择, 只列出配送模式允许的日期:
 * "[0]"明天起每天, "[D=yyyy-MM-dd,...]"指定日期, "[W=1,3]"每周几(周一=1), "[M=05,20]"每月几号
 */
@SuppressLint("SimpleDateFormat")
public class CustomDatePickerDialog2 extends Dialog implements View.OnClickListener {

	private static final int DAYS = 90;
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private List<Calendar> dates = new ArrayList<Calendar>();
	private List<String> labels = new ArrayList<String>();
	private int selected;
	private ICustomerDatePicker ip;

	public CustomDatePickerDialog2(Context context, long defaultTime, String deliveryDateMode, ICustomerDatePicker ip) {
		super(context, R.style.CustomProgressDialog);
		this.ip = ip;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		List<String> values = new ArrayList<String>();
		if (!deliveryDateMode.equals("[0]")) {
			// Takes the text between the first '=' and the first ']'; for example, "[W=1,3]"
			// yields "1" and "3".
			values = Arrays.asList(deliveryDateMode.substring(deliveryDateMode.indexOf("=") + 1, deliveryDateMode.indexOf("]")).split(","));
		}
		// Any mode containing a capital D is treated as an explicit date list, and entries that
		// fail to parse are skipped.
		if (deliveryDateMode.contains("D")) {
			for (String s : values) {
				try {
					Calendar c = Calendar.getInstance(Locale.CHINA);
					c.setTime(sdf.parse(s));
					dates.add(c);
				} catch (Exception e) {
				}
			}
		} else {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			for (int i = 0; i < DAYS; i++) {
				c.add(Calendar.DAY_OF_MONTH, 1);
				// Calendar numbers Sunday as 1, so this gives 0 for Sunday through 6 for Saturday.
				// Sunday is then compared as 7 to match the mode's Monday=1 numbering.
				int week = c.get(Calendar.DAY_OF_WEEK) - 1;
				if (deliveryDateMode.equals("[0]")
						|| (deliveryDateMode.contains("W") && values.contains("" + (week == 0 ? 7 : week)))
						|| (deliveryDateMode.contains("M") && values.contains(String.format("%02d", c.get(Calendar.DAY_OF_MONTH))))) {
					// Cloned because c keeps advancing through the loop.
					dates.add((Calendar) c.clone());
				}
			}
		}
		String def = sdf.format(defaultTime);
		for (Calendar c : dates) {
			String s = sdf.format(c.getTime());
			if (s.equals(def)) {
				// Index of the date on the same day as defaultTime; it stays 0 when no date
				// matches.
				selected = labels.size();
			}
			labels.add(s + " 星期" + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.view_delivery_date_dialog);
		PickerView date_pv = (PickerView) findViewById(R.id.date_pv);
		date_pv.setData(labels);
		date_pv.setSelected(selected);
		date_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				selected = labels.indexOf(text);
			}
		});
		findViewById(R.id.select_cancel).setOnClickListener(this);
		findViewById(R.id.select_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Confirming with an empty date list goes to cancel instead.
		if (v.getId() == R.id.select_sure && dates.size() > 0) {
			ip.sure(dates.get(selected));
		} else {
			ip.cancel();
		}
	}

	public interface ICustomerDatePicker {
		public void sure(Calendar c);

		public void cancel();
	}
}
