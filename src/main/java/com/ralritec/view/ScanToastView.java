/*
 * Static builders for a toast that shows an icon and a message from one shared layout. makeText3
 * returns a platform Toast anchored at the top; makeText2 returns a ToastHelper anchored at the
 * bottom with a pop animation. Neither method shows the result, so the caller must.
 */
package com.ralritec.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cailongwang.R;

public class ScanToastView {

	public ScanToastView(Context context) {
	}

	public static Toast makeText3(Context context, int icon, CharSequence text, int duration, int dip) {
		Toast result = new Toast(context);
		LayoutInflater inflate = LayoutInflater.from(context);
		View view = inflate.inflate(R.layout.view_scan_toast, null);
		View toast_icon = view.findViewById(R.id.icon);
		TextView toast_msg = (TextView) view.findViewById(R.id.toast_msg);
		// icon is a drawable resource id and becomes the background of the icon view.
		toast_icon.setBackgroundResource(icon);
		toast_msg.setText(text);
  		result.setView(view);
		// dip is passed as given as the vertical offset from the top edge; it is not converted
		// here.
		result.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, dip);	 
		result.setDuration(duration);
		return result;
	}
	
	public static ToastHelper makeText2(Context context, int icon, CharSequence text, int duration, int dip) {
		ToastHelper result = new ToastHelper(context);
		LayoutInflater inflate = LayoutInflater.from(context);
		View view = inflate.inflate(R.layout.view_scan_toast, null);
		View toast_icon = view.findViewById(R.id.icon);
		TextView toast_msg = (TextView) view.findViewById(R.id.toast_msg);
		toast_icon.setBackgroundResource(icon);
		toast_msg.setText(text);
		result.setView(view);
		result.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dip);
		// Passes 2000 less than the given duration, so 3500 becomes 1500.
		result.setDuration(duration-2000);
		result.setAnimation(R.style.PopToast);
		return result;
	}
	
}
