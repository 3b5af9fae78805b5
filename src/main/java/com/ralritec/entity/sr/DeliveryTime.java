/*
 * Delivery time slot whose start and end are HHmm integers, shown as an "HH:mm-HH:mm" range.
 */
package com.ralritec.entity.sr;

import android.annotation.SuppressLint;

import java.io.Serializable;

public class DeliveryTime implements Serializable {
	private static final long serialVersionUID = 4037097813480092231L;
	public int TimeID;
	public int Status;
	public int StartTime;
	public int EndTime;

	/**
	 * For StartTime 800 and EndTime 1730 this yields "08:00-17:30".
	 */
	public String getTime() {
		return new StringBuilder().append(parseTime(StartTime)).append("-")
				.append(parseTime(EndTime)).toString();
	}

	// Formats an HHmm integer as "HH:mm"
	@SuppressLint("DefaultLocale")
	public String parseTime(int time) {
		// Padding to four digits lets the colon go after index 2, so 930 becomes "0930" and then
		// "09:30".
		String str = String.format("%04d", time);
		StringBuffer buffer = new StringBuffer(str);
		buffer.insert(2, ":");
		return buffer.toString();
	}

}
