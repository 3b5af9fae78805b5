/*
 * Shows a countdown for a binding record cached under the key "SmartBoxCode". After inflation it
 * reads the record and works out the seconds left in a 30-minute window from the record's
 * startTime. It then ticks once a second on a Handler until the count reaches zero. While the
 * record's isFirst flag is set, a first tip row is shown; a few ticks in, the row slides away and
 * the cleared flag is written back to the cache so the row stays hidden next time.
 */
package com.ralritec.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralritec.entity.SmartBoxCode;
import com.ralritec.util.ACache;
import com.cailongwang.R;

/**
 * 预定提示view
 */
public class SpotSettleTip extends RelativeLayout {
	private TextView countdown; // 有效时间
	private LinearLayout ly_one;

	public long leaveTime = 0; // 剩余时间
	/**
	 * In seconds, 30 × 60 = 1800, which is why elapsed milliseconds are divided by 1000 before the
	 * subtraction.
	 */
	public static final long exTime = 30 * 60; // 过期时间

	/**
	 * Static, so every instance shares one Handler; removeCallbacks matches this instance's
	 * runnable, so one instance does not cancel another's ticks.
	 */
	static Handler handler = new Handler();

	private ACache mCache;
	private SmartBoxCode mBindbean;

	/**
	 * Counts ticks and is never reset, so the first tip hides on the sixth tick after the
	 * countdown starts, even across reattachments.
	 */
	int i = 0;

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Decremented before display, so a record started 10 minutes ago (leaveTime 1800 - 600
			// = 1200) first shows 19:59.
			leaveTime--;
			i++;
			if (leaveTime <= 0) {
				countdown.setText("身份验证已过期，请重新扫描绑定");
			} else {
				// mBindbean is non-null here because the runnable is only posted when a record
				// exists.
				if (i > 5 && mBindbean.isFirst) {
					hideAction(ly_one); // 隐藏掉第一条提示
					mBindbean.isFirst = false;
					mCache.put("SmartBoxCode", mBindbean);
				}
				countdown.setText("绑定失效时间: "
						+ String.format("%02d", leaveTime / 60) + ":"
						+ String.format("%02d", leaveTime % 60));

				// Reschedules itself only while time remains; the expired branch ends the chain.
				handler.postDelayed(this, 1000);
			}
		}
	};

	public SpotSettleTip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SpotSettleTip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpotSettleTip(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Drops any tick already queued by initView, so only one chain runs after attaching.
		handler.removeCallbacks(runnable);
		if (mBindbean != null) {
			leaveTime = exTime - (System.currentTimeMillis() - mBindbean.startTime) / 1000;
			handler.postDelayed(runnable, 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_spot_settle_tip, this);
		initView();
	}

	public void initView() {
		mCache = ACache.get(getContext());
		mBindbean = (SmartBoxCode) mCache.getAsObject("SmartBoxCode");

		ly_one = (LinearLayout) findViewById(R.id.ly_one);
		countdown = (TextView) findViewById(R.id.countdown);

		if (mBindbean == null) {
			ly_one.setVisibility(View.GONE);
			countdown.setText("你还未绑定身份，请重新扫描绑定");
		} else {
			if (!mBindbean.isFirst) {
				ly_one.setVisibility(View.GONE);
			}
			leaveTime = exTime - (System.currentTimeMillis() - mBindbean.startTime) / 1000;// 计算绑定剩余的秒数

			if (leaveTime <= 0) {
				ly_one.setVisibility(View.GONE);
				countdown.setText("身份验证已过期，请重新扫描绑定");
			}else{
				// Started here as well, because a view can be inflated before it is attached;
				// onAttachedToWindow cancels and reposts this tick.
				handler.postDelayed(runnable, 1000); // 开始倒数计时
			}
	 
		}

	}

	/**
	 * 顶部隐藏的动画
	 */
	public void hideAction(View v) {
		// Moves the view from its own position up by its full height (-1.0 relative to self) over
		// 500 ms.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(500);
		v.startAnimation(mHiddenAction);
		v.setVisibility(View.GONE);
	}
}
