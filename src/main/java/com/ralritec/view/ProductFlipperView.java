/*
 * Shows a list of image URLs as a swipeable slideshow with a row of radio-button dots marking the
 * current image. setData builds one FlipperContent per URL, and updateView turns each one into a
 * flipper page and a dot that share its id. index_ads tracks which page is showing. The timed
 * runnable, touch swipes through doResult and the click callback all read and move that same
 * index, and each move re-checks the matching dot. Auto-advance is posted on the handler every
 * AD_TIME ms and is cancelled on each swipe, on reset and on detach; detach also recycles the
 * loaded bitmaps, which are reloaded on reattach.
 */
package com.ralritec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.androidquery.AQuery;
import com.cailongwang.R;

import java.util.ArrayList;
import java.util.List;

public class ProductFlipperView extends RelativeLayout{
	/**
	 * Pairs an image URL with the view id given to its dot, so the dot for the current index can
	 * be checked by id.
	 */
	class FlipperContent {
		int id;
		String url;
	}

	private ViewFlipper viewFlipper;
	final int RIGHT = 0;
	final int LEFT = 1;

	public ProductFlipperView(Context context) {
		super(context);
	}

	public ProductFlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProductFlipperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private LayoutInflater inflater;
	/**
	 * Delay in milliseconds between automatic advances, and also the pause restarted after each
	 * swipe.
	 */
	public static final int AD_TIME = 4000;
	private RadioGroup radioGroup_flipperPoints;
	private Bitmap defaultPic;
	private AQuery aq;
	private List<FlipperContent> mContents = new ArrayList<ProductFlipperView.FlipperContent>();
	/**
	 * Fraction of this view's height passed to AQuery as the target width when loading; for a
	 * height of 300 px, 0.6 gives 180.
	 */
	public float mScale = 0.6f;
	public float ImageHight = 0;
	/**
	 * Read each time an advance would be rescheduled, so setting it false stops the cycle after
	 * the tick already pending.
	 */
	public boolean IsAutoScroll = true;
	/**
	 * Null means FIT_XY. It is applied only when image views are built, so it must be set before
	 * setData.
	 */
	private ImageView.ScaleType mScaleType;

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.mScaleType = scaleType;
	}

	public void setOnClick(OnProductFlipperClick click) {
		iFlipperClick = click;
	}

	/**
	 * Children are inflated here rather than in the constructors, so setData and updateView need
	 * this to have run first.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_product_flipper, this);
		initView();
		defaultPic = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_130x130);
	}

	public void initView() {
		aq = new AQuery(getContext());
		radioGroup_flipperPoints = (RadioGroup) findViewById(R.id.radioGroup_flipperPoints);
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
	}

	/**
	 * Every URL passed to setData is added here and never cleared; doResult checks its size before
	 * allowing a swipe.
	 */
	private List<String> datas = new ArrayList<String>();

	/**
	 * 设置广告数据
	 * 
	 * */
	public void setData(List<String> urls) {
		datas.addAll(urls);
		index_ads = 0;
		// A pending advance is cancelled first so it cannot run against the list while it is
		// rebuilt.
		handler.removeCallbacks(runnable);
		// An empty list returns here and leaves the previous pages and dots in place.
		if (urls.size() == 0)
			return;
		mContents.clear();
		viewFlipper.removeAllViews();
		radioGroup_flipperPoints.removeAllViews();

		// Ids start from the clock value and rise by one per entry, so three URLs get e.g. 1000,
		// 1001 and 1002, and the dots of one call never share an id.
		int id = Math.abs((int) System.currentTimeMillis());
		for (String url : urls) {
			FlipperContent content = new FlipperContent();
			content.url = url;
			content.id = id + mContents.size();
			mContents.add(content);
		}

		updateView();

		if (IsAutoScroll && urls.size() > 1) {
			handler.postDelayed(runnable, AD_TIME);
		}
		// A single image shows no dots and, by the check above, does not auto-advance.
		if (urls.size() > 1) {
			radioGroup_flipperPoints.setVisibility(VISIBLE);
		} else {
			radioGroup_flipperPoints.setVisibility(INVISIBLE);
		}

	}

	/**
	 * Appends one dot and one page for every entry in mContents, so the caller must first empty
	 * both containers, as setData does. It then checks the first dot to match index 0.
	 */
	public void updateView() {
		viewFlipper.setInAnimation(getContext(), R.anim.left_in);
		viewFlipper.setOutAnimation(getContext(), R.anim.left_out);
		for (FlipperContent content : mContents) {
			RadioButton rb = (RadioButton) inflater.inflate(
					R.layout.view_product_flipper_point, null, false);
			rb.setId(content.id);
			radioGroup_flipperPoints.addView(rb);
			// The params are read after addView, which gives the button RadioGroup params; it was
			// inflated without a parent and had none before. The 20 px left margin spaces the
			// dots.
			RadioGroup.LayoutParams p = (RadioGroup.LayoutParams) rb.getLayoutParams();
			p.setMargins(20, 0, 0, 0);
			rb.setLayoutParams(p);
			viewFlipper.addView(getImageView(content.url));
		}
		if (mContents.size() != 0)
			radioGroup_flipperPoints.check(mContents.get(0).id);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	private ImageView getImageView(String url) {
		ImageView imageView = new ImageView(getContext());
		// AQuery loads the URL without memory cache but with file cache, scaled to mScale of the
		// current height. It shows defaultPic until the image arrives and the default resource if
		// loading fails.
		aq.id(imageView).image(url, false, true,
				(int) (getHeight() * mScale), R.drawable.default_130x130,
				defaultPic, -1);
		if (mScaleType == null) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView.setScaleType(mScaleType);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		imageView.setLayoutParams(layoutParams);
		// The URL is kept as the tag so onAttachedToWindow can fetch the image again.
		imageView.setTag(url);
		return imageView;
	}

	public static interface OnProductFlipperClick {
		/**
		 * 点击事件，position 为当前显示的图片索引
		 * 
		 * */
		void onClick(int position);
	}

	private OnProductFlipperClick iFlipperClick = null;
	Handler handler = new Handler();
	int index_ads = 0;
	/**
	 * Advances one page and wraps: with three images index 2 becomes 3 and then 0, which keeps
	 * index_ads in step with showNext's own wrap-around.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 下一张
			index_ads++;
			// 当索引超出图片个数 重新开始
			if (index_ads >= mContents.size())
				index_ads = 0;
			viewFlipper.setInAnimation(getContext(), R.anim.left_in);
			viewFlipper.setOutAnimation(getContext(), R.anim.left_out);
			viewFlipper.showNext();
			radioGroup_flipperPoints.check(mContents.get(index_ads).id);
			if (IsAutoScroll) {
				handler.postDelayed(this, AD_TIME);
			}
		}
	};
	/**
	 * downX is the raw screen x at press; distanceX is the latest horizontal offset from it,
	 * positive to the right.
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
		case MotionEvent.ACTION_UP: {
			// A drag over 50 px to the right goes back a page and over 50 px to the left goes
			// forward. Anything smaller counts as a tap that reports the current index.
			if (distanceX > 50)  {
				viewFlipper.setInAnimation(getContext(), R.anim.right_in);
				viewFlipper.setOutAnimation(getContext(), R.anim.right_out);
				doResult(RIGHT);
			} else if (distanceX < -50) {// 向左滑动
				viewFlipper.setInAnimation(getContext(), R.anim.left_in);
				viewFlipper.setOutAnimation(getContext(), R.anim.left_out);
				doResult(LEFT);
			} else if (Math.abs(distanceX) <= 50 && iFlipperClick != null) {
				iFlipperClick.onClick(index_ads);
			}
			requestDisallowInterceptTouchEvent(false);
		}
			break;
		case MotionEvent.ACTION_MOVE:
			distanceX = (int) event.getRawX() - downX;
			// While dragging, parents are told not to intercept, so a scrolling container does not
			// take the swipe; this is released on up.
			requestDisallowInterceptTouchEvent(true);
			break;
		}
		// Returning true for every event keeps the later MOVE and UP events coming to this view.
		return true;

	}

	/**
	 * Moves one page by hand and restarts the delay so the timer counts from the swipe. With three
	 * images, going right from index 0 gives -1, which wraps to 2.
	 */
	public void doResult(int action) {
		if (datas.size() < 2 || mContents.size() == 0)
			return;
		handler.removeCallbacks(runnable);
		switch (action) {
		case LEFT:
			viewFlipper.showNext();
			index_ads++;
			break;
		case RIGHT:
			viewFlipper.showPrevious();
			index_ads--;
			break;
		default:
			break;
		}
		// 当索引超出图片个数 重新开始
		if (index_ads >= mContents.size())
			index_ads = 0;

		// 小于0
		if (index_ads < 0)
			index_ads = mContents.size() - 1;

		radioGroup_flipperPoints.check(mContents.get(index_ads).id);
		if (IsAutoScroll) {
			handler.postDelayed(runnable, AD_TIME);
		}
	}

	/**
	 * After a detach has recycled the bitmaps, decode the placeholder again and reload every image.
	 */
	@SuppressWarnings("deprecation")
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Only a recycled defaultPic, as left by onDetachedFromWindow, triggers the reload, so the
		// first attach does nothing here.
		if (defaultPic != null && defaultPic.isRecycled()) {
			defaultPic = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_130x130);
			// Each page tagged with a URL string is fetched again with the newly decoded
			// placeholder.
			for (int i = 0; i < viewFlipper.getChildCount(); i++) {
				View child = viewFlipper.getChildAt(i);
				if (child instanceof ImageView && child.getTag() instanceof String) {
					aq.id(child).image((String) child.getTag(), false, true,
							(int) (getHeight() * mScale), R.drawable.default_130x130,
							defaultPic, -1);
				}
			}
		}
	}

	/**
	 * Stops the timer and recycles the placeholder and every page's bitmap; the views stay in the
	 * flipper for onAttachedToWindow to refill.
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		handler.removeCallbacks(runnable);
		defaultPic.recycle();
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < viewFlipper.getChildCount(); i++) {
			views.add(viewFlipper.getChildAt(i));
		}
		clearImgMemory(views);
	}

	/**
	 * 清除图片内存
	 * */
	private void clearImgMemory(List<View> views) {
		if (views == null)
			return;
		for (View view : views) {
			if (view instanceof ImageView) {
				Drawable drawable = ((ImageView) view).getDrawable();
				// The image is removed and the drawable's callback cleared, so the drawable no
				// longer points back to the view.
				if (drawable != null && drawable instanceof BitmapDrawable) {
					Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
					bmp.recycle();
				}
				((ImageView) view).setImageBitmap(null);
				if (drawable != null)
					drawable.setCallback(null);
			}
		}
	}

}
