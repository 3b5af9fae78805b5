/*
 * Lays out history words as wrapping rows of tappable chips, a simple flow layout. Each word
 * becomes a TextView measured up front, and its width is stored in the view's plain tag. addWord
 * packs chips into the current horizontal row while the remaining width allows and starts a new
 * row otherwise. A row is added to this layout only when the next row begins or when addWords
 * finishes. Tapping a chip hands its HistoryWord to the registered listener.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralritec.entity.sr.HistoryWord;
import com.ralritec.util.Utils;
import com.cailongwang.R;

import java.util.List;

public class SrHistoryWord extends LinearLayout {
	/**
	 * Pixels still free in the current row; starts at 0 so the first word always opens a row.
	 */
	private long leaveWidth = 0;
	private long screenWidth = 0;
	private LinearLayout currentRow;
	private int currentRowNum = 0;
	private IOnClick iOnClick;

	/**
	 * setTag with a key requires an app resource id, hence a string resource id is used as the
	 * key.
	 */
	public final static int KEY = R.string.sr_history_wrod_key;

	public SrHistoryWord(Context context) {
		super(context);
	}

	public SrHistoryWord(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.WHITE);
		int m10 = Utils.dip2px(getContext(), 10);
		this.setPadding(0, 0, 0, m10);

		// Set here, so words added before inflation finishes see a width of 0 and each lands on
		// its own row.
		screenWidth = Utils.getScreenWidth(getContext());
	}

	public interface IOnClick {
		void onClick(HistoryWord word);
	}

	public void addClickListener(IOnClick click) {
		iOnClick = click;
	}

	public void addWords(List<HistoryWord> words) {
		for (HistoryWord word : words) {
			addWord(word);
		}
		// Commits the last, partly filled row; callers using addWord alone leave that row
		// unattached until another row starts.
		if (currentRow != null)
			addView(currentRow);
	}

	public void addWord(HistoryWord word) {
		int m15 = Utils.dip2px(getContext(), 15);
		int m10 = Utils.dip2px(getContext(), 10);
		int m5 = Utils.dip2px(getContext(), 5);

		TextView view = creatTextView(word.Word);
		view.setTag(KEY, word);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryWord w = (HistoryWord) v.getTag(KEY);
				// Called without a null check, so addClickListener must run before any chip is
				// tapped.
				iOnClick.onClick(w);
			}
		});

		int w = (Integer) view.getTag();
		// Example: on a 1080 px screen at density 3, a new row gets 1080 - 90 = 990 px and m5 =
		// 15. After a 200 px word, 790 px is left; a 300 px word fits (790 ≥ 15 + 300), leaving
		// 490; a 480 px word needs 30 + 480 = 510, so it starts a new row.
		if (leaveWidth < currentRowNum * m5 + w) {
			// 另起一行
			if (currentRow != null)
				addView(currentRow);
			currentRow = new LinearLayout(getContext());
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			p.setMargins(m10, m10, m15, 0);
			currentRow.setLayoutParams(p);
			currentRow.setOrientation(LinearLayout.HORIZONTAL);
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

	private TextView creatTextView(String name) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dip2px(getContext(),
						30));

		TextView v = new TextView(getContext());

		p.setMargins(Utils.dip2px(getContext(), 5), 0, 0, 0);
		v.setText(name);
		v.setLayoutParams(p);
		v.setGravity(Gravity.CENTER_VERTICAL);
		v.setBackgroundResource(R.drawable.sr_history_word);
		v.setTextSize(16);
		v.setSingleLine(true);
		v.setEllipsize(TextUtils.TruncateAt.END);// 超出部分设置为省略号
		v.setTextColor(Color.parseColor("#7c7c7c"));
		v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		int paddingW = Utils.dip2px(getContext(), 10);
		v.setPadding(paddingW, 0, paddingW, 0);

		// 计算textview 显示内容大小
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED gives the natural single-line width at 14 sp with 10 dp side
		// padding; the 5 dp left margin is not included in it.
		v.measure(w, h);
		int width = v.getMeasuredWidth();
		v.setTag(width);
		return v;
	}

}
