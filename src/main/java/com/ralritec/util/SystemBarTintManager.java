/*
 * Thin subclass so callers use this package's name; all behaviour comes from the parent.
 */
package com.ralritec.util;

import android.app.Activity;

/** 状态栏着色：即公开库 com.readystatesoftware.systembartint:systembartint */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

	public SystemBarTintManager(Activity activity) {
		super(activity);
	}
}
