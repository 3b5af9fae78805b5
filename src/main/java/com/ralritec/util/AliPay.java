/*
 * pay makes the blocking payment call on a new thread, then switches to the activity's UI thread
 * so the listener can update views.
 */
package com.ralritec.util;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付: runs the server-signed order through the payment provider on a worker thread and
 * reports the outcome on the main thread. Only resultStatus "9000" counts as paid.
 */
public class AliPay {
	public interface IAlipay {
		void onAlipaySuccess();

		void onAlipayFailed();
	}

	private final IAlipay listener;

	public AliPay(IAlipay listener) {
		this.listener = listener;
	}

	public void pay(final Activity activity, final String signedOrder) {
		new Thread(() -> {
			// Comparing from the literal makes a missing resultStatus count as a failure.
			final boolean paid = "9000".equals(new PayTask().payV2(signedOrder).get("resultStatus"));
			activity.runOnUiThread(() -> {
				if (paid)
					listener.onAlipaySuccess();
				else
					listener.onAlipayFailed();
			});
		}).start();
	}
}
