/*
 * Shows a list popup that drops below an anchor view and fills the screen from the anchor
 * downward, for picking one shop-list entry. Callers fill it with setData and open it with show.
 * The adapter reports each tapped item to this popup, which passes it on to the listener set by
 * setIOnSelected.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralritec.entity.sr.SrShopListSelect;
import com.ralritec.util.Utils;
import com.ralritec.view.adapter.SrShopListSelectAdapter;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class SrShopListSelectView extends PopupWindow implements
		SrShopListSelectAdapter.IOnSelected {
	private CListView select_list;
	private View mPopView, anchor;
	private SrShopListSelectAdapter.IOnSelected il;
	private Context context;
	private List<SrShopListSelect> list = new ArrayList<SrShopListSelect>();
	private SrShopListSelectAdapter adapter;

	public SrShopListSelectView(Context context, View anchor) {
		this.context = context;
		this.anchor = anchor;
		initView();
		initWindow();
	}

	public void initView() {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater.inflate(R.layout.view_sr_shoplist_selected, null);
		select_list = (CListView) mPopView.findViewById(R.id.select_list);

		// The adapter receives the list field itself, which setData refills in place rather than
		// replacing.
		adapter = new SrShopListSelectAdapter(context, list, this);
		select_list.setAdapter(adapter);

		mPopView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				int content_location[] = new int[2];
				select_list.getLocationInWindow(content_location);
				// A touch that reaches the root view below the list's top edge dismisses the
				// popup. Returning false leaves the event unconsumed.
				if (e.getY() > content_location[1]) {
					// close it
					SrShopListSelectView.this.dismiss();
				}
				return false;
			}
		});
	}

	public void setIOnSelected(SrShopListSelectAdapter.IOnSelected il) {
		this.il = il;
	}

	public void setData(List<SrShopListSelect> mm) {
		list.clear();
		list.addAll(mm);
		adapter.notifyDataSetChanged();
	}

	public void show() {
		this.showAsDropDown(anchor);
	}

	public void initWindow() {
		this.setContentView(mPopView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		int[] anchor_location = new int[2];
		anchor.getLocationInWindow(anchor_location);
		// The height is taken once, when the popup is built: on a 1920 px screen with the anchor's
		// top at 300 px it is 1620 px, and it stays that even if the anchor later moves.
		int h = Utils.getScreenHeight(context) - anchor_location[1];
		this.setHeight(h);
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#7f000000"));
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
	}

	public void toast(String msg) {
		Toast.makeText(context, "" + msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSelected(SrShopListSelect item) {
		// With no listener set, selections are dropped.
		if (il != null) {
			il.onSelected(item);
		}
	}
}
