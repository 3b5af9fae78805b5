/*
 * Draws divider lines after the children. Every cell gets a bottom line, and every cell except the
 * last in its row gets a right line.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 显示全部行并在格子之间画分割线的GridView
 */
public class CLineGridView extends CGridView {

	private Paint paint = new Paint();

	public CLineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(0xffdddddd);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int columns = getNumColumns();
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			// With 3 columns, cells 2, 5 and 8 (counting from 0) end a row, so they get no right
			// line.
			if ((i + 1) % columns != 0) {
				canvas.drawLine(c.getRight(), c.getTop(), c.getRight(), c.getBottom(), paint);
			}
			canvas.drawLine(c.getLeft(), c.getBottom(), c.getRight(), c.getBottom(), paint);
		}
	}
}
