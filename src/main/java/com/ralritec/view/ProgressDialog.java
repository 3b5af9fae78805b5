/*
 * A loading dialog kept as one static instance. createDialog dismisses any current instance and
 * builds a new, centred dialog from the loading style and layout that is not cancelled by outside
 * touches. dismiss always clears the static reference. show and dismiss swallow exceptions from
 * the window, so a call after the host has gone does not crash.
 */
package com.ralritec.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ralritec.util.Utils;
import com.cailongwang.R;

public class ProgressDialog extends Dialog {
	private static ProgressDialog webProgressDialog = null;

	public ProgressDialog(Context context) {
		super(context);
		ProgressDialog.this.setCanceledOnTouchOutside(false);
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressDialog createDialog(Context context) {
		if (webProgressDialog != null) {
			webProgressDialog.dismiss();
		}
		webProgressDialog = new ProgressDialog(context, R.style.LoadingDialog);
		webProgressDialog.setContentView(R.layout.view_progress_dialog);
		webProgressDialog.setCanceledOnTouchOutside(false);
		webProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return webProgressDialog;
	}

	/**
	 * Makes the window a 60 dp square at 0.7 alpha, with the size converted to pixels by
	 * Utils.dip2px.
	 */
	public static void initWindow(ProgressDialog webProgressDialog) {
		Window dialogWindow = webProgressDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);

		int w = Utils.dip2px(webProgressDialog.getContext(), 60);
		lp.width = w;
		lp.height = w;
		lp.alpha = 0.7f; // 透明度
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (webProgressDialog == null) {
			return;
		}
	}

	/**
	 * Both setters ignore their argument and return the static instance, which is null after a
	 * dismiss.
	 */
	public ProgressDialog setTitile(String strTitle) {
		return webProgressDialog;
	}

	public ProgressDialog setMessage(String strMessage) {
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
		// Cleared even when the super call failed, so the next createDialog starts fresh.
		webProgressDialog = null;

	}

}
