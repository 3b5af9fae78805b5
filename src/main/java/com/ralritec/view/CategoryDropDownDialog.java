/*
 * Drops down a dialog near a clicked view, with a grid of category options built by
 * CategoryDropDownGridAdapter from the given RadioButton list. The adapter gets selectName to mark
 * the current choice and ISelect to report picks. onCreate sizes the window to the screen width
 * minus 8dp, and Show positions it before it displays it. Callers must use Show rather than plain
 * show to get that placement.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import com.ralritec.util.Utils;
import com.ralritec.view.adapter.CategoryDropDownGridAdapter;
import com.cailongwang.R;

import java.util.List;

public class CategoryDropDownDialog extends Dialog {
	private CGridView dropdown_category_grid;
	private List<RadioButton> viewList;
	private String selectName;
	private ISelect is;
	private View click;

	public CategoryDropDownDialog(Context context, View click,
			List<RadioButton> viewList, String selectName, ISelect is) {
		super(context, R.style.search_dialog);
		this.viewList = viewList;
		this.selectName = selectName;
		this.click = click;
		this.is = is;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setContentView(R.layout.view_category_dropdown);
		// 获取屏幕的宽度
		DisplayMetrics metric = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Leaves an 8dp margin in total, so the dialog spans almost the whole screen width.
		lp.width = width - Utils.dip2px(getContext(), 8);
		getWindow().setAttributes(lp);
		initView();
	}

	public void initView() {
		dropdown_category_grid = (CGridView) findViewById(R.id.dropdown_category_grid);
		dropdown_category_grid.setAdapter(new CategoryDropDownGridAdapter(this,
				viewList, selectName, is));
	}

	public void Show() {
		Window win = this.getWindow();
		// The two gravity flags use separate bits, so the sum equals OR-ing them; x then counts in
		// from the right edge and y down from the top.
		win.setGravity(Gravity.RIGHT + Gravity.TOP);
		WindowManager.LayoutParams params = win.getAttributes();
		int[] start_location = new int[2];
		click.getLocationInWindow(start_location); // 获取在当前窗口内的绝对坐标
		params.x = Utils.dip2px(getContext(), 3);
		// Places the top of the dialog 12dp below the clicked view's y in window coordinates, 3dp
		// in from the right edge.
		params.y = start_location[1] + Utils.dip2px(getContext(), 12);
		win.setAttributes(params);
		show();
	}

	public interface ISelect {
		void onSelect(View v);
	}
}
