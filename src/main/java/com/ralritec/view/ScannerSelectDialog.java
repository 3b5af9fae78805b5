/*
 * A SelectBoxDialog whose confirm action starts ScanSmartBoxActivity for a result under
 * HomeFragment.SCAN_REQUEST_CODE, while cancel does nothing. show() always uses the fixed rescan
 * prompt and button labels.
 */
package com.ralritec.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralritec.activity.ScanSmartBoxActivity;
import com.ralritec.fragment.HomeFragment;

/**
 * 扫描菜箱返回后询问是否重新扫描
 */
public class ScannerSelectDialog extends SelectBoxDialog {

	/**
	 * context must be an Activity, because the confirm path casts it to start the scan for a
	 * result.
	 */
	public ScannerSelectDialog(final Context context) {
		super(context, new ISelectBox() {
			@Override
			public void sure() {
				Intent intent = new Intent(context, ScanSmartBoxActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				((Activity) context).startActivityForResult(intent, HomeFragment.SCAN_REQUEST_CODE);
			}

			@Override
			public void cancel() {
			}
		});
	}

	@Override
	public void show() {
		show(null, "未扫描到菜箱二维码, 是否重新扫描?").setSelectButton("取消", "重新扫描");
	}
}
