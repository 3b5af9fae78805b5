/*
 * Lays out word chips in wrapping rows. Each HistoryWord becomes a single-line TextView that is
 * measured up front and appended to the current horizontal row until the remaining width runs out,
 * at which point a new row starts. A row is attached to this vertical layout only when the next
 * row begins, so addWords attaches the last row at the end. Tapping a chip hands its HistoryWord
 * to the listener from addClickListener, and clean resets the row state for refilling.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralritec.entity.sr.HistoryWord;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class XSProductSpecGrid extends LinearLayout {

	/**
	 * Pixels still free in the current row. It is 0 before any row exists, so the first word
	 * always opens a row.
	 */
	private long leaveWidth = 0;
	private long screenWidth = 0;
	private int currentRowNum = 0;
	private IOnClick iOnClick;
	private LinearLayout currentRow;

	public XSProductSpecGrid(Context context) {
		super(context);
	}

	public XSProductSpecGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.setOrientation(VERTICAL);
		this.setBackgroundColor(Color.WHITE);
		int m10 = Utils.dip2px(getContext(), 10);
		this.setPadding(0, 0, 0, m10);
		// screenWidth is set only here, after inflation from XML, and addWord uses it for each
		// row's budget.
		screenWidth = Utils.getScreenWidth(getContext());
	}

	public void addClickListener(IOnClick click) {
		iOnClick = click;
	}

	public void clean() {
		removeAllViews();
		leaveWidth = 0;
		currentRowNum = 0;
		currentRow = null;
	}

	public void addWords(List<HistoryWord> words, int selectId) {
		for (HistoryWord word : words) {
			addWord(word, word.Type == selectId);
		}
		if (currentRow != null && currentRow.getParent() == null) {
			addView(currentRow);
		}
	}

	public void addWord(HistoryWord word, boolean isSelect) {
		int m15 = Utils.dip2px(getContext(), 15);
		int m10 = Utils.dip2px(getContext(), 10);
		int m5 = Utils.dip2px(getContext(), 5);
		final TextView view = creatTextView(word.Word, isSelect);
		// The word goes into the keyed tag slot, which leaves the default tag free for the
		// measured width.
		view.setTag(KEY, word);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HistoryWord w = (HistoryWord) v.getTag(KEY);
				// iOnClick must be set before a chip is tapped, because it is called without a
				// null check.
				iOnClick.onClick(w);
			}
		});
		int w = (Integer) view.getTag();
		// The check counts one 5 dp gap per chip already in the row. With a 990 px row budget, m5
		// of 15 px and 300 px chips: the first chip opens a row leaving 690, the second fits (315
		// ≤ 690) leaving 390, the third fits (330 ≤ 390) leaving 90, and the fourth (345 > 90)
		// starts a new row.
		if (leaveWidth < currentRowNum * m5 + w) {
			if (currentRow != null && currentRow.getParent() == null) {
				addView(currentRow);
			}
			currentRow = new LinearLayout(getContext());
			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			p.setMargins(m10, m10, m15, 0);
			currentRow.setLayoutParams(p);
			currentRow.setOrientation(HORIZONTAL);

			// Each new row's budget is the screen width minus 30 dp.
			leaveWidth = screenWidth - Utils.dip2px(getContext(), 30);
			currentRow.addView(view);
			leaveWidth -= w;
			currentRowNum = 1;
		} else {
			currentRow.addView(view);
			leaveWidth -= w;
			currentRowNum++;
		}
	}

	private TextView creatTextView(String name, boolean isSelect) {
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
				Utils.dip2px(getContext(), 30));
		TextView v = new TextView(getContext());
		p.setMargins(Utils.dip2px(getContext(), 5), 0, 0, 0);
		v.setText(name);
		v.setLayoutParams(p);
		v.setGravity(Gravity.CENTER_VERTICAL);
		if (isSelect) {
			v.setBackgroundResource(R.drawable.round_shape_white_red);
			v.setTextColor(Color.parseColor("#c30d23"));
		} else {
			v.setBackgroundResource(R.drawable.round_shape_white_ddd);
			v.setTextColor(Color.parseColor("#333333"));
		}
		v.setTextSize(16);
		v.setSingleLine(true);
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		int paddingW = Utils.dip2px(getContext(), 10);
		v.setPadding(paddingW, 0, paddingW, 0);
		// Unspecified measure specs give the chip its natural single-line width, padding included.
		// addWord reads that width back from the default tag to fit the chip into a row.
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
		int width = v.getMeasuredWidth();
		// measured width is kept as the default tag for row layout
		v.setTag(width);
		return v;
	}

	public interface IOnClick {
		public void onClick(HistoryWord word);
	}

	public static final int KEY = R.string.sr_history_wrod_key;
}
