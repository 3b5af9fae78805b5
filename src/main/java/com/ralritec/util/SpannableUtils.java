/*
 * Builder: the setters store arrays, and getSString concatenates the words and then walks them
 * with a running offset to attach color, size and style spans to each word.
 */
package com.ralritec.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/** 多段文字拼接，每段可分别设颜色、字号(dip)、字体样式；数组多出的项忽略，缺少的项不设 */
public class SpannableUtils {
	private String[] words = {};
	private String[] colors = {};
	private int[] sizes = {};
	private int[] styles = {};

	public SpannableUtils words(String... words) {
		this.words = words;
		return this;
	}

	public SpannableUtils colors(String... colors) {
		this.colors = colors;
		return this;
	}

	public SpannableUtils wordsSize(int... sizes) {
		this.sizes = sizes;
		return this;
	}

	public SpannableUtils styles(int... styles) {
		this.styles = styles;
		return this;
	}

	public CharSequence getSString() {
		StringBuilder sb = new StringBuilder();
		for (String w : words) {
			sb.append(w);
		}
		SpannableString sp = new SpannableString(sb);
		int start = 0;
		for (int i = 0; i < words.length; i++) {
			// String.valueOf keeps the length in step with append for a null word, since both give
			// "null".
			int end = start + String.valueOf(words[i]).length();
			// With words("¥", "12.50") and colors("#ff0000"), only [0,1) is colored and [1,6)
			// keeps the default color.
			if (i < colors.length) {
				// Color.parseColor throws IllegalArgumentException for a malformed color string.
				sp.setSpan(new ForegroundColorSpan(Color.parseColor(colors[i])), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (i < sizes.length) {
				sp.setSpan(new AbsoluteSizeSpan(sizes[i], true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (i < styles.length) {
				sp.setSpan(new StyleSpan(styles[i]), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			start = end;
		}
		return sp;
	}
}
