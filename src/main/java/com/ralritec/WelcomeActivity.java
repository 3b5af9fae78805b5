/*
 * Shows three intro images in a ViewFlipper on first launch and then sends the user on to
 * MainActivity. An "isfirst" flag in shared preferences is set to false by either swiping past the
 * last image or tapping it, and later launches skip the intro. onTouchEvent works out swipe
 * direction from the horizontal distance between press and release, and index keeps the dot
 * indicator in step with the flipper.
 */
package com.ralritec;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.ralritec.activity.BaseActivity;
import com.ralritec.util.Utils;
import com.cailongwang.R;

public class WelcomeActivity extends BaseActivity {

	private RadioGroup pointRadioGroup;
	private ViewFlipper viewFlipper;
	//点ids
	private final int[] POINT_IDS = { R.id.radioButton_flipperPoint1,
			R.id.radioButton_flipperPoint2, R.id.radioButton_flipperPoint3 };
	private SharedPreferences sharedPreferences;
	/**
	 * Position of the image on screen, from 0 to num - 1; reaching num means the intro is done.
	 */
	private int index = 0;
	private final static int num = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		sharedPreferences = getSharedPreferences("ralritec", MODE_PRIVATE);
		// Any launch after the flag was set to false goes straight to MainActivity.
		if(!sharedPreferences.getBoolean("isfirst", true)){
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		pointRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_flipperPoints);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_welcome);
		viewFlipper.addView(getImageView(R.drawable.new_feature_1));
		viewFlipper.addView(getImageView(R.drawable.new_feature_2));
		ImageView imgaeView = getImageView(R.drawable.new_feature_4);
		imgaeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap with horizontal movement was a swipe, so it is ignored; only a still tap
				// on the last image ends the intro.
				if (distanceX != 0) {
					return;
				}
				sharedPreferences.edit().putBoolean("isfirst", false).commit();
				Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		imgaeView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the last image also reach the activity's own swipe handling;
				// returning false lets the click listener receive them too.
				onTouchEvent(event);
				return false;
			}
		});
		viewFlipper.addView(imgaeView);
	}

	private ImageView getImageView(int id) {
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap(Utils.readBitMap(this, id));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	/**
	 * Raw x of the last press, and the distance moved since then; both are reset on each press,
	 * and 0 means no movement.
	 */
	int downX = 0;
	int distanceX = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getRawX();
			distanceX = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			distanceX = (int) event.getRawX() - downX;
			break;
		case MotionEvent.ACTION_UP:
			// A left swipe moves forward. For example, at index 2, the last image, it makes index
			// 3, which equals num and opens MainActivity.
			if (distanceX < 0) {// 向左滑动
				index++;
				if (index >= num) {//已经到结尾了
					sharedPreferences.edit().putBoolean("isfirst", false).commit();
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
					return false;
				}
				viewFlipper.setInAnimation(this, R.anim.left_in);
				viewFlipper.setOutAnimation(this, R.anim.left_out);
				viewFlipper.showNext();
				pointRadioGroup.check(POINT_IDS[index]);
			} else if (distanceX > 0) {// 向右
				index--;
				// A right swipe on the first image keeps index at 0 and does nothing else.
				if (index < 0) {
					index = 0;
					return false;
				}
				viewFlipper.setInAnimation(this, R.anim.right_in);
				viewFlipper.setOutAnimation(this, R.anim.right_out);
				viewFlipper.showPrevious();
				pointRadioGroup.check(POINT_IDS[index]);
			}
			break;

		default:
			break;
		}
		return true;
	}

}
