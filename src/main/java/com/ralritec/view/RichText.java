/*
 * Converts HTML to styled text and gives each img an empty LevelListDrawable placeholder. AQuery
 * downloads the bitmap and fills the placeholder in when it arrives; a failed download leaves the
 * image empty.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/**
 * 显示HTML的TextView, img图片从网络异步加载, 宽度缩放为60dp
 */
public class RichText extends TextView {

	public RichText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRichText(String html) {
		setText(Html.fromHtml(html, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				final LevelListDrawable d = new LevelListDrawable();
				new AQuery(getContext()).ajax(source, Bitmap.class, new AjaxCallback<Bitmap>() {
					@Override
					public void callback(String url, Bitmap bm, AjaxStatus status) {
						if (bm == null) {
							return;
						}
						int w = (int) (60 * getResources().getDisplayMetrics().density);
						// Level 1 maps to the downloaded bitmap; level 0 has no drawable until
						// this point.
						d.addLevel(1, 1, new BitmapDrawable(getResources(), bm));
						// The height keeps the aspect ratio: a 200x100 bitmap at density 2 becomes
						// 120x60 px.
						d.setBounds(0, 0, w, w * bm.getHeight() / bm.getWidth());
						d.setLevel(1);
						// Setting the same text again makes the TextView lay out with the new
						// image bounds.
						setText(getText());
					}
				});
				return d;
			}
		}, null));
	}
}
