/*
 * Bottom popup for one smart box: the title shows its Community value, and a list shows the
 * entries the adapter builds from the same box. Everything is built in the constructor, so the
 * caller only positions and shows it; the close button dismisses it.
 */
package com.ralritec.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralritec.activity.SmartHouseActivity;
import com.ralritec.entity.SmartBoxMap;
import com.ralritec.view.adapter.SmartHouseAdapter;
import com.cailongwang.R;

public class SmartHouseSelectView extends PopupWindow {

	private SmartHouseActivity activity;
	private Button close;
	private TextView name;
	private ListView listView;
	private View mPopView;
	private SmartBoxMap box;
	
	public SmartHouseSelectView(SmartHouseActivity activity,SmartBoxMap box){
		this.activity = activity;
		this.box = box;
		// box must be non-null, because its Community field and the adapter are read during
		// initView.
		initView();
	}
	
	public void initView(){
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater.inflate(R.layout.view_smart_house_bd_dialog, null);
		
		name = (TextView) mPopView.findViewById(R.id.name);
		name.setText(box.Community);
		
		listView = (ListView) mPopView.findViewById(R.id.listView);
		SmartHouseAdapter adapter = new SmartHouseAdapter(activity, box);
		listView.setAdapter(adapter);
		
		close = (Button) mPopView.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
        /* 加载View布局 */
		this.setContentView(mPopView);
		/* 设置宽度 */
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		// Full screen width and only as tall as its content, sliding in with the bottom animation.
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		/* 设置焦点 */
		this.setFocusable(false);
		/* 设置弹出窗体动画效果 */
		this.setAnimationStyle(R.style.AnimBottom);
		/* 设置弹出窗体背景 */
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		// 0xB0000000 is black at alpha 0xB0 out of 0xFF, about 69% opaque, drawn behind the
		// content.
		this.setBackgroundDrawable(dw);
		/* 设置弹出窗体可点击 */
		this.setOutsideTouchable(true);
	}
	
}
