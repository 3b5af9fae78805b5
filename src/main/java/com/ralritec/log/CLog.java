/*
 * Logging shortcuts: errors share one fixed tag, while debug lines take the caller's tag.
 */
package com.ralritec.log;

import android.util.Log;

public class CLog {
	private static final String TAG = "CLog";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
