/*
 * Counts down to endTime by reposting itself on the view's message queue every second. Setting an
 * end time or reattaching the view restarts the loop, detaching stops it, and reaching zero ends
 * the reposting.
 */
package com.ralritec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时, 每秒显示距结束时间的剩余时间; 剩5分钟时回调remainFiveMinutes一次, 结束时回调timeEnd
 */
public class CustomDigitalClock extends TextView implements Runnable {

	private long endTime;
	private boolean fiveMinutesTold;
	private ClockListener mClockListener;

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
		removeCallbacks(this);
		post(this);
	}

	public void setClockListener(ClockListener clockListener) {
		mClockListener = clockListener;
	}

	@Override
	public void run() {
		// Whole seconds left, truncated. For example, 90061 seconds shows 1天01时01分01秒.
		long remain = (endTime - System.currentTimeMillis()) / 1000;
		if (remain <= 0) {
			setText("已结束");
			if (mClockListener != null) {
				mClockListener.timeEnd();
			}
			return;
		}
		// The flag is never cleared in this class, so remainFiveMinutes fires at most once over
		// the view's life, even across later setEndTime calls.
		if (remain <= 5 * 60 && !fiveMinutesTold) {
			fiveMinutesTold = true;
			if (mClockListener != null) {
				mClockListener.remainFiveMinutes();
			}
		}
		setText(String.format("%d天%02d时%02d分%02d秒", remain / 86400, remain % 86400 / 3600, remain % 3600 / 60, remain % 60));
		postDelayed(this, 1000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// An endTime of 0 means no countdown has been set yet.
		if (endTime != 0) {
			removeCallbacks(this);
			post(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(this);
	}

	public interface ClockListener {
		void timeEnd();

		void remainFiveMinutes();
	}
}
