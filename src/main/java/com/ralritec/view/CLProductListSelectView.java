/*
 * Shows a full-width drop-down popup under an anchor view that lists SrShopListSelect items
 * through CLProductListSelectAdapter. The adapter gets this popup as its selection callback, and
 * onSelected passes each pick on to the listener registered with setIOnSelected, or drops it if
 * none is set. The adapter and the popup share one list instance, so setData refills that list in
 * place. The constructor inflates the views before it configures the window, because initWindow
 * installs mPopView as the content.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralritec.entity.sr.SrShopListSelect;
import com.ralritec.view.adapter.CLProductListSelectAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class CLProductListSelectView extends PopupWindow implements
		CLProductListSelectAdapter.IOnSelected {
	private View mPopView;
	private Context context;
	private CListView select_list;
	/**
	 * Shared with the adapter, so it must be changed in place and never reassigned, or the adapter
	 * would keep showing the old items.
	 */
	private List<SrShopListSelect> list = new ArrayList<SrShopListSelect>();
	private CLProductListSelectAdapter adapter;
	private View anchor;
	private CLProductListSelectAdapter.IOnSelected il;

	public CLProductListSelectView(Context context, View anchor) {
		this.context = context;
		this.anchor = anchor;
		initView();
		initWindow();
	}

	public void initView() {
		mPopView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.view_cl_productlist_selected, null);
		select_list = (CListView) mPopView.findViewById(R.id.select_list);
		adapter = new CLProductListSelectAdapter(context, list, this);

		// Adds a 20 px shadow strip as a list footer, before setAdapter, so it draws under the
		// last row.
		View v = new View(context);
		v.setBackgroundResource(R.drawable.cl_shadow2);
		v.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 20));
		select_list.addFooterView(v);

		select_list.setAdapter(adapter);

		mPopView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int[] content_location = new int[2];
				select_list.getLocationInWindow(content_location); // 获取在当前窗口内的绝对坐标
				// Compares the touch y inside the popup with the list's top in window coordinates
				// and dismisses the popup when the touch is lower; returning false leaves the
				// event unconsumed.
				if (e.getY() > content_location[1]) {
					dismiss();
				}
				return false;
			}
		});

	}

	public void setIOnSelected(CLProductListSelectAdapter.IOnSelected il) {
		this.il = il;
	}

	public void setData(List<SrShopListSelect> list) {
		this.list.clear();
		this.list.addAll(list);
		adapter.notifyDataSetChanged();
	}

	public void show() {
		showAsDropDown(anchor);
	}

	public void initWindow() {
		setContentView(mPopView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(false);
		setAnimationStyle(R.style.AnimBottom);
		// Sets a fully transparent background and outside-touchable so that touches outside the
		// non-focusable popup can close it.
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		setBackgroundDrawable(dw);
		setOutsideTouchable(true);
	}

	public void toast(String msg) {
		Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSelected(SrShopListSelect item) {
		if (il != null) {
			il.onSelected(item);
		}
	}
}
