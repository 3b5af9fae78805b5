/*
 * Draws the 27 index letters in equal vertical slots and maps the touch Y position to a slot.
 * While a finger is down or moving, the strip gets a translucent background and the listener hears
 * each newly entered letter once. Any other action clears the highlight and the background.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖直的字母索引条(#, A-Z), 手指按下或滑过某个字母时回调该字母
 */
public class BladeView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnItemClickListener mListener;
	/**
	 * Index of the highlighted letter, or -1 when no touch is in progress.
	 */
	private int mChoose = -1;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) LETTERS.length;
		mPaint.setTextSize(Math.min(h * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xff0cc29c : 0xff666666);
			// The baseline is the slot centre minus half of ascent plus descent, which centres
			// each glyph vertically in its slot.
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + h / 2 - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Slot index. For example, y=300 on a 540px view gives 300/540*27 = 15, which is "O".
		// Touches above or below the view give values outside 0..26, and the range check below
		// ignores them.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x22000000);
			if (c != mChoose && c >= 0 && c < LETTERS.length) {
				mChoose = c;
				if (mListener != null) {
					mListener.onItemClick(LETTERS[c]);
				}
			}
			break;
		default:
			setBackgroundColor(0);
			mChoose = -1;
		}
		invalidate();
		// Consumes every event so that MOVE and UP keep arriving after DOWN.
		return true;
	}

	public interface OnItemClickListener {
		void onItemClick(String s);
	}
}
