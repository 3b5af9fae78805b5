/*
 * Shorthand for starting screens, returning a result with RESULT_OK and opening the dialer.
 */
package com.ralritec.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class IntentUtils {

	public static void qStartActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * The bundle's entries are added to the intent's extras for the target screen to read.
	 */
	public static void qStartActivity(Context context, Class<?> cls, Bundle bundle) {
		context.startActivity(new Intent(context, cls).putExtras(bundle));
	}

	/**
	 * The ForResult helpers and qSetResult cast context to Activity, so they need an Activity
	 * context.
	 */
	public static void qStartActForResult(Context context, Class<?> cls, int requestCode) {
		((Activity) context).startActivityForResult(new Intent(context, cls), requestCode);
	}

	public static void qStartActForResult(Context context, Class<?> cls, Bundle bundle, int requestCode) {
		((Activity) context).startActivityForResult(new Intent(context, cls).putExtras(bundle), requestCode);
	}

	public static void qSetResult(Context context, Bundle bundle) {
		((Activity) context).setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
	}

	public static void call(Context context, String phone) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
