/*
 * Stateless helpers for screen metrics, resources, hashing, text decoding and the server's date
 * format. The date conversions share one parser, serverDate2Time, so every formatter treats an
 * unparseable server value as time 0.
 */
package com.ralritec.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	/** 服务器(WCF)日期格式: "/Date(毫秒+0800)/"，时区后缀可省略 */
	private static final Pattern SERVER_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
		// which gives 28.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarH(Resources res) {
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// Returns 0 when the platform defines no such dimension.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}

	public static String getFromAssets(Context context, String fileName) {
		try (InputStream in = context.getAssets().open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Any open or read failure yields an empty string, so callers cannot tell a missing
			// asset from an empty one.
			return "";
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 密码以小写MD5传输(无RSA公钥，不做RSA) */
	public static String md5AndRSA(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking to 0..255 stops negative bytes from sign-extending, so -1 prints as ff
				// and 16 digest bytes make 32 lowercase hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decodeUnicode(String str) {
		Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String getNullString(String str) {
		return str == null ? "" : str;
	}

	public static String getTwoDecimal(double d) {
		// Locale.CHINA keeps a dot as the decimal separator whatever the device locale, so 3 gives
		// 3.00.
		return String.format(Locale.CHINA, "%.2f", d);
	}

	public static long serverDate2Time(String serverDate) {
		Matcher m = SERVER_DATE.matcher(serverDate == null ? "" : serverDate);
		// find accepts surrounding text. "/Date(1000+0800)/" gives 1000 with the offset ignored,
		// and null or unmatched input gives 0.
		return m.find() ? Long.parseLong(m.group(1)) : 0;
	}

	public static String time2ServerDate(long time) {
		// The suffix is always +0800, and serverDate2Time ignores it, so a round trip keeps the
		// same millisecond value.
		return "/Date(" + time + "+0800)/";
	}

	public static String serverDate2DateString(String pattern, String serverDate) {
		if (serverDate == null) {
			return "";
		}
		// A new SimpleDateFormat is built per call because instances hold mutable state;
		// formatting uses the device's default time zone.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(serverDate2Time(serverDate)));
	}

	public static String serverDate2DateString(String serverDate) {
		return serverDate2DateString("yyyy-MM-dd", serverDate);
	}

	public static String serverDate2DateString2(String serverDate) {
		return serverDate2DateString("yyyy-MM-dd HH:mm:ss", serverDate);
	}

	public static long DateString2Time(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			// Unparseable text yields 0, the same sentinel that serverDate2Time uses.
			return 0;
		}
	}

	public static String toDateString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	public static String Calendar2String(Calendar c, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
			// height.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n-1 dividers between them, so three 100 px rows with a 2 px divider give
		// 304.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
