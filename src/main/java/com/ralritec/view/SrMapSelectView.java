/*
 * Popup that shows one nearby group's address and distance above a list of the group's users, with
 * a close button that dismisses it. Everything is built in the constructor from the group passed
 * in, so the popup shows a fixed snapshot of that group.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralritec.entity.sr.ShopNearbyUserGroup;
import com.ralritec.view.adapter.SrMapSelectAdapter;
import com.cailongwang.R;

public class SrMapSelectView extends PopupWindow {

	private View mPopView;
	private Context activity;
	private Button close;
	private ListView listView;

	private ShopNearbyUserGroup group;
	private TextView name;
	private TextView distance;

	@SuppressWarnings("deprecation")
	public SrMapSelectView(Context activity, ShopNearbyUserGroup group) {
		this.activity = activity;
		this.group = group;
		initView();
	}

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater
				.inflate(R.layout.view_sr_map_select_dialog, null);

		name = (TextView) mPopView.findViewById(R.id.name);
		name.setText(group.Address);

		distance = (TextView) mPopView.findViewById(R.id.distance);
		// Distance is taken as metres: 850 shows as 850.00 米, and 2500 is divided by 1000 and
		// shows as 2.50 千米.
		if (group.Distance < 1000) {
			distance.setText("距离你" + String.format("%.2f", group.Distance)
					+ "米");
		} else {
			distance.setText("距离你" + String.format("%.2f", group.Distance / 1000)
					+ "千米");
		}

		listView = (ListView) mPopView.findViewById(R.id.listView);
		SrMapSelectAdapter adapter = new SrMapSelectAdapter(activity,
				group.ShopNearbyUserList);
		listView.setAdapter(adapter);

		close = (Button) mPopView.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// 设置显示视图
		this.setContentView(mPopView);
		// 设置显示的布局宽度、高度
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 允许点击Popwindow以外区域消失，或者用getContentView().setOnTouchListener添加一个
		// 设置背景的显隐
		this.setFocusable(false);
		this.setAnimationStyle(R.style.AnimBottom);
		// 引用黑色背景
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
	}

}
