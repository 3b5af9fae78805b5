/*
 * An older loading dialog that keeps the same static single instance as ProgressDialog and is
 * built with the CustomProgressDialog style. When its window focus changes, it starts the frame
 * animation set as the background of loadingImageView. setMessage writes into id_tv_loadingmsg
 * when that view exists.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.cailongwang.R;

public class ProgressDialog_old extends Dialog {
	private static ProgressDialog_old webProgressDialog = null;

	public ProgressDialog_old(Context context) {
		super(context);
		ProgressDialog_old.this.setCanceledOnTouchOutside(false);
	}

	public ProgressDialog_old(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressDialog_old createDialog(Context context) {
		if (webProgressDialog != null) {
			webProgressDialog.dismiss();
		}
		webProgressDialog = new ProgressDialog_old(context,
				R.style.CustomProgressDialog);
		webProgressDialog.setContentView(R.layout.view_progress_dialog);
		webProgressDialog.setCanceledOnTouchOutside(false);
		webProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return webProgressDialog;

	}

	/**
	 * The background of loadingImageView must be an AnimationDrawable or the cast throws. Starting
	 * it here rather than in show waits until the window is on screen.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (webProgressDialog == null) {
			return;
		}
		ImageView imageView = (ImageView) webProgressDialog
				.findViewById(R.id.loadingImageView);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
	}

	public ProgressDialog_old setTitile(String strTitle) {
		return webProgressDialog;
	}

	/**
	 * Looks the view up on the static instance, not on this, so it acts on the latest dialog
	 * created.
	 */
	public ProgressDialog_old setMessage(String strMessage) {
		TextView tvMsg = (TextView) webProgressDialog
				.findViewById(R.id.id_tv_loadingmsg);

		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}

		return webProgressDialog;
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
		}

	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}
		// Cleared even if the super call failed, so createDialog always builds a new dialog
		// afterwards.
		webProgressDialog = null;

	}

}
