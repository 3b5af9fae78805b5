/*
 * A dialog with year, month and day pickers that all edit one Calendar, seeded from defaultTime,
 * and a header that shows the chosen date with its Chinese weekday. The constructor fills the
 * option lists before onCreate so that initView can bind them. Each picker writes its field into
 * the calendar and calls updateText, which re-selects the day and rewrites the header. Sure hands
 * the live calendar to ICustomerDatePicker, cancel reports nothing, and both then cancel the
 * dialog.
 */
package com.ralritec.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cailongwang.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class CommonDatePickerDialog extends Dialog implements View.OnClickListener {
	private PickerView year_pv;
	private PickerView month_pv;
	private PickerView day_pv;
	private TextView tv_dialog_content;

	private Calendar calendar;
	private long defaultTime = 0;
	private List<String> years = new ArrayList<String>();
	private List<String> months = new ArrayList<String>();
	private List<String> days = new ArrayList<String>();
	/**
	 * Overwritten by initYear before it is used.
	 */
	private int nowYear = 2016;

	/**
	 * Keys are getWeekDay results, 1 for Monday through 7 for Sunday, mapped to the Chinese
	 * weekday suffix.
	 */
	Map<String, String> week = new HashMap<String, String>() {
		private static final long serialVersionUID = 7624543439066952490L;

		{
			put("1", "一");
			put("2", "二");
			put("3", "三");
			put("4", "四");
			put("5", "五");
			put("6", "六");
			put("7", "天");
		}
	};

	private TextView tv_cancel;
	private TextView tv_sure;

	ICustomerDatePicker ip;

	public CommonDatePickerDialog(Context context, long defaultTime,
			ICustomerDatePicker ip) {
		super(context, R.style.CustomProgressDialog);
		this.defaultTime = defaultTime;
		this.ip = ip;
		calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTimeInMillis(defaultTime);
		initYear();
		initMonth();
		initDay();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.view_custom_datepicker_dialog);
		initView();
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		tv_sure.setOnClickListener(this);
	}

	public void initYear() {
		// Years run from 1905 to the later of the current year and defaultTime's year, so a future
		// default still has a matching entry.
		nowYear = Math.max(Calendar.getInstance().get(Calendar.YEAR),
				calendar.get(Calendar.YEAR));
		for (int i = 1905; i <= nowYear; i++) {
			years.add(i + "");
		}
	}

	public void initDay() {
		days.clear();
		// Uses the length of the calendar's current month; for example, February 2016 gives "01"
		// to "29". It clears and refills the same list that day_pv was given.
		for (int i = 1; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
			days.add(String.format("%02d", i));
		}
	}

	public void initMonth() {
		for (int i = 1; i <= 12; i++) {
			months.add(String.format("%02d", i));
		}
	}

	private void initView() {
		year_pv = (PickerView) findViewById(R.id.year_pv);
		month_pv = (PickerView) findViewById(R.id.month_pv);
		day_pv = (PickerView) findViewById(R.id.day_pv);
		tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);

		year_pv.setData(years);
		year_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				int year = Integer.parseInt(text);
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.DAY_OF_MONTH, 1); // 防止出现年份切换
													// 之前的天不是一个月的合法天时,而当前年月的合法天的范围小于要设置的天,导致自动切换到月份加一
				updateText();
			}
		});

		month_pv.setData(months);
		month_pv.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(String text) {
				int month = Integer.parseInt(text);
				// Month text is 1-based and Calendar months are 0-based. Without the day reset
				// that follows, 31 Jan 2015 set to "02" would become 3 Mar after lenient rollover.
				calendar.set(Calendar.MONTH, month - 1);
				calendar.set(Calendar.DAY_OF_MONTH, 1); // 防止出现月份切换
													// 之前的天不是一个月的合法天时,而当前年月的合法天的范围小于要设置的天,导致自动切换到月份加一
				initDay();// 更新当前天的列表
				updateText();
			}
		});

		day_pv.setData(days);
		day_pv.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				int day = Integer.parseInt(text);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				updateText();
			}
		});
		// Selects the seeded date on start, adding 1 to the 0-based month so it matches the
		// zero-padded labels.
		year_pv.setSelected(calendar.get(Calendar.YEAR) + "");
		month_pv.setSelected(String.format("%02d",
				calendar.get(Calendar.MONTH) + 1));
		day_pv.setSelected(String.format("%02d",
				calendar.get(Calendar.DAY_OF_MONTH)));
		updateText();
	}

	public void updateText() {
		// Re-selects the day because a year or month change has reset it to 1.
		day_pv.setSelected(String
				.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		String date_str = sdf.format(getCurrentCalendar().getTime());
		tv_dialog_content.setText(date_str + "[星期"
				+ week.get("" + getWeekDay(calendar)) + "]");
	}

	public Calendar getCurrentCalendar() {
		return calendar;
	}

	public int getWeekDay(Calendar calendar) {
		// DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7; subtracting one makes Monday 1, and
		// Sunday's 0 becomes 7, which maps to "天".
		int ret = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (ret == 0)
			ret = 7;
		return ret;
	}

	public void toast(String msg) {
		Toast.makeText(getContext(), "" + msg, Toast.LENGTH_SHORT).show();
	}

	public interface ICustomerDatePicker {
		public void sure(Calendar set);

		public void cancel();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			ip.cancel();
			break;
		case R.id.tv_sure:
			// Passes the dialog's own Calendar instance, not a copy.
			ip.sure(calendar);
			break;
		}
		// Runs after either button, so both choices close the dialog.
		cancel();
	}
}
