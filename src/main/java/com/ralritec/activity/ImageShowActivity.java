/*
 * Shows the bitmap cached under SHOW_IMAGE_CACHE_NAME, centred in a square as wide as the screen.
 * It lets the user delete the image by returning result code 1 with the image's index to the
 * caller.
 */
package com.ralritec.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralritec.util.Utils;
import com.cailongwang.R;

public class ImageShowActivity extends BaseActivity {
	private ImageView img_show;
	private int index;
	private Bitmap data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tintManager.setStatusBarTintResource(R.color._323232);
		setContentView(R.layout.activity_image_show);
		// initData runs first because initView sets the bitmap it loads.
		initData();
		initView();
	}

	public void initData() {
		data = mCache.getAsBitmap("SHOW_IMAGE_CACHE_NAME");
		// The index defaults to 1 and is only echoed back by function_delete, so the caller knows
		// which image to drop.
		index = getIntent().getIntExtra("index", 1);
	}

	public void initView() {
		img_show = (ImageView) findViewById(R.id.img_show);
		int screenWidth = Utils.getScreenWidth(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		img_show.setLayoutParams(params);
		img_show.setImageBitmap(data);
	}

	public void function_delete(View v) {
		Intent intent = new Intent();
		intent.putExtra("index", index);
		setResult(1, intent);
		finish();
	}
}
