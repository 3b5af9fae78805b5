/*
 * A vertical wheel that draws up to seven rows around mCurrent, shifted by mMoveLen during a drag.
 * Dragging changes mMoveLen and steps mCurrent each time the offset passes half a row, keeping the
 * remainder so the motion stays continuous. On release, the offset snaps back to zero, and the
 * listener is told only if the item differs from the one selected at touch down. setData resets
 * the selection to 0, so setSelected must be called after it.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下滑动的文字选择滚轮, 中间一行为选中项. 列表按引用保存, 调用者改变列表后再setSelected即可
 */
public class PickerView extends View {

	private static final int ROWS = 5;

	private List<String> mDataList = new ArrayList<String>();
	private int mCurrent;
	private int mDownIndex;
	private float mMoveLen;
	private float mLastY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener mSelectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(0xff333333);
	}

	public void setData(List<String> datas) {
		mDataList = datas;
		mCurrent = 0;
		invalidate();
	}

	public void setSelected(int selected) {
		mCurrent = selected;
		mMoveLen = 0;
		invalidate();
	}

	public void setSelected(String mSelectItem) {
		int i = mDataList.indexOf(mSelectItem);
		if (i >= 0) {
			setSelected(i);
		}
	}

	public void setOnSelectListener(onSelectListener listener) {
		mSelectListener = listener;
	}

	private float itemHeight() {
		return getHeight() / (float) ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float itemH = itemHeight();
		float center = getHeight() / 2f;
		// Draws one extra row past each edge so items sliding in from the border show up; for five
		// rows, the offsets run from -3 to 3.
		for (int i = -ROWS / 2 - 1; i <= ROWS / 2 + 1; i++) {
			int index = mCurrent + i;
			if (index < 0 || index >= mDataList.size()) {
				continue;
			}
			float y = center + i * itemH + mMoveLen;
			// Distance from the centre as a fraction from 0 to 1. The centre row draws at 0.55 of
			// a row's height and full alpha, while rows at the edge shrink to 0.35 and about 30%
			// alpha.
			float d = Math.min(1f, Math.abs(y - center) / (center));
			mPaint.setTextSize(itemH * (0.55f - 0.2f * d));
			mPaint.setAlpha((int) (255 * (1f - 0.7f * d)));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			canvas.drawText(mDataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float itemH = itemHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mDownIndex = mCurrent;
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// With 100px rows, a 130px drag down moves mCurrent one item back and leaves mMoveLen
			// at 30. The loop stops at the first item.
			while (mMoveLen > itemH / 2 && mCurrent > 0) {
				mCurrent--;
				mMoveLen -= itemH;
			}
			while (mMoveLen < -itemH / 2 && mCurrent < mDataList.size() - 1) {
				mCurrent++;
				mMoveLen += itemH;
			}
			// Clamps the offset to half a row so the list cannot be pulled past its first or last
			// item.
			mMoveLen = Math.max(-itemH / 2, Math.min(itemH / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mMoveLen = 0;
			invalidate();
			if (mCurrent != mDownIndex && mSelectListener != null) {
				mSelectListener.onSelect(mDataList.get(mCurrent));
			}
			break;
		}
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
