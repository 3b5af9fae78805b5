/*
 * Builds a detached number-badge view from view_sr_bd_icon, either at layout size or enlarged to
 * 40 dp with a selected background.
 */
package com.ralritec.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralritec.util.Utils;
import com.cailongwang.R;

public class SrBdIconUtils {
	public static View getLittleView(Context context, int num) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.view_sr_bd_icon, null);
		TextView tt = (TextView) v.findViewById(R.id.num);
		tt.setText(num + "");
		return v;
	}

	public static View getBigView(Context context, int num) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.view_sr_bd_icon, null);

		View bg = (View) v.findViewById(R.id.bg);
		// Replaces the background's layout params with a 40×40 dp box; RelativeLayout params
		// assume the parent of bg and num in the layout is a RelativeLayout.
		RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(
				Utils.dip2px(context, 40), Utils.dip2px(context, 40));
		bg.setLayoutParams(pp);
		bg.setBackgroundResource(R.drawable.icon_gcoding_select);

		TextView tt = (TextView) v.findViewById(R.id.num);
		// The number box is 40 dp wide and 26 dp tall, so the text sits in the upper part of the
		// 40 dp background.
		RelativeLayout.LayoutParams pp2 = new RelativeLayout.LayoutParams(
				Utils.dip2px(context, 40), Utils.dip2px(context, 26));
		tt.setLayoutParams(pp2);
		tt.setText(num + "");
		return v;

	}

}
