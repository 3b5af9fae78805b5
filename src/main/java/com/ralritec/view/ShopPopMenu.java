/*
 * Popup that wraps a layout supplied by the caller, sized to 2/5 of the screen width, with a fade
 * animation and a transparent background. Callers reach the inflated content through getPopView to
 * wire its views before showing it.
 */
package com.ralritec.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ralritec.util.Utils;
import com.cailongwang.R;

public class ShopPopMenu extends PopupWindow {

	private Context context;
	private View mPopView;
	private int mLayoutID;

	public ShopPopMenu(Context context, int LayoutID) {
		this.context = context;
		mLayoutID = LayoutID;
		
		initView();
		initWindow();
	}
	
	 

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater.inflate(mLayoutID, null);
	}
	
	public View getPopView(){
		return mPopView;
	}

	public void initWindow() {
		/* 加载View布局 */
		this.setContentView(mPopView);
		/* 设置宽度 */
		int w = Utils.getScreenWidth(context);
		// Multiplies before dividing so the integer result keeps precision; 1080 px gives 432.
		this.setWidth(w* 2 / 5);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		/* 设置焦点 */
		this.setFocusable(false);
		/* 设置弹出窗体动画效果 */
		this.setAnimationStyle(R.style.anim_fade_in_out);
		/* 设置弹出窗体背景 */
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
		// Fully transparent, so only the inflated layout is visible; touches outside close the
		// window.
		this.setBackgroundDrawable(dw);
		this.setOutsideTouchable(true);
	}

 
}
