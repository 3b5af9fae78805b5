/*
 * Custom title bar that inflates a fixed layout into itself and exposes setters for the text,
 * images and visibility of its left, center and right slots. The constructors chain down to the
 * three-argument one, which inflates and binds every child view once, so each setter relies on
 * those references already being set. A padding view is sized to the system status-bar height and
 * shown only from API 19 onward. Clicks reach the caller only after setOnTilteBarClickListenr is
 * given a non-null listener; one internal listener then routes each view's id to the matching
 * callback.
 */
package com.ralritec.view.business;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cailongwang.R;

public class TitleBar extends FrameLayout {
	private LayoutInflater mInflate;
	private TextView mTvLeft, mTvRight, mTvCenter, mTvWithIvRight, mTvWithIvLeft;
	private View mViewPadding;
	private Button mBtnLeft, mBtnRight;
	private LinearLayout mLayoutLeft, mLayoutRight;
	private ImageView mIvWithTvLeft, mIvWithTvRight;
	/**
	 * Caller's callback. The internal click listener calls it without a null check, so it is
	 * installed on views only when non-null.
	 */
	private onTitleBarClickListenr mOnTilteBarClickListenr;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The inflater must exist before init runs. init runs at the end of construction so that
		// child views exist for any setter called afterwards.
		mInflate = LayoutInflater.from(context);
		init();
	}

	// 加载布局并绑定控件
	private void init() {
		// Passing this as root attaches the layout's contents directly to the FrameLayout, so
		// findViewById below searches them.
		mInflate.inflate(R.layout.view_titlebar, this);
		bindViews();
	}

	private void bindViews() {
		this.mTvLeft = (TextView) findViewById(R.id.tv_title_left);
		this.mBtnLeft = (Button) findViewById(R.id.btn_title_left);
		this.mLayoutLeft = (LinearLayout) findViewById(R.id.layout_title_left);
		this.mIvWithTvLeft = (ImageView) findViewById(R.id.iv_title_with_tv_left);
		this.mTvWithIvLeft = (TextView) findViewById(R.id.tv_title_with_iv_left);

		this.mLayoutRight = (LinearLayout) findViewById(R.id.layout_title_right);
		this.mIvWithTvRight = (ImageView) findViewById(R.id.iv_title_with_tv_right);
		this.mTvWithIvRight = (TextView) findViewById(R.id.tv_title_with_iv_right);
		this.mTvRight = (TextView) findViewById(R.id.tv_title_right);
		this.mBtnRight = (Button) findViewById(R.id.btn_title_right);

		this.mTvCenter = (TextView) findViewById(R.id.tv_title_center);

		this.mViewPadding = findViewById(R.id.view_title_bar_padding);
		// The height is the status-bar height in pixels, or 0 when the platform resource is not
		// found, in which case the padding view takes no space.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				getStatusBarH(getResources()));
		mViewPadding.setLayoutParams(p);

		// Below API 19 the view is removed from layout entirely (GONE), so the height set above
		// has no effect there.
		if (Build.VERSION.SDK_INT < 19) {
			this.mViewPadding.setVisibility(View.GONE);
		} else {
			this.mViewPadding.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 获取状态栏的高度
	 */
	private int getStatusBarH(Resources res) {
		int result = 0;
		// Looks up the platform's own dimen by name. getIdentifier returns 0 when no such resource
		// exists, and the check below then leaves the height at 0.
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = res.getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public void setBtnRightVisibility(int visibility) {

		this.mBtnRight.setVisibility(visibility);
	}

	public void setTvRightVisibility(int visibility) {
		this.mTvRight.setVisibility(visibility);
	}

	public void setBtnLeftVisibility(int visibility) {
		this.mBtnLeft.setVisibility(visibility);
	}

	public void setTvLeftVisibility(int visibility) {
		this.mTvLeft.setVisibility(visibility);
	}

	public void setLayoutRightVisibility(int visibility) {
		this.mLayoutRight.setVisibility(visibility);
	}

	public void setLayoutLeftVisibility(int visibility) {
		this.mLayoutLeft.setVisibility(visibility);
	}

	public void setTvCenterVisibility(int visibility) {
		this.mTvCenter.setVisibility(visibility);
	}

	public void setTvRightText(CharSequence charSequence) {
		this.mTvRight.setText(charSequence);
	}

	public void setTvRightText(int resId) {
		this.mTvRight.setText(resId);
	}

	public void setTvLeftText(CharSequence charSequence) {
		this.mTvLeft.setText(charSequence);
	}

	public void setTvLeftText(int resId) {
		this.mTvLeft.setText(resId);
	}

	public void setTvCenterText(CharSequence charSequence) {
		this.mTvCenter.setText(charSequence);
	}

	public void setTvCenterText(int resId) {
		this.mTvCenter.setText(resId);
	}

	public void setLayoutRightText(CharSequence charSequence) {
		this.mTvWithIvRight.setText(charSequence);
	}

	public void setLayoutRightText(int resId) {
		this.mTvWithIvRight.setText(resId);
	}

	public void setLayoutLeftText(CharSequence charSequence) {
		this.mTvWithIvLeft.setText(charSequence);
	}

	public void setLayoutLeftText(int resId) {
		this.mTvWithIvLeft.setText(resId);
	}

	/**
	 * The two buttons and the right image take the resource as a background, while
	 * setLayoutLeftPic sets the left image's source, so the two sides may scale the same picture
	 * differently.
	 */
	public void setBtnRightPic(int resId) {
		this.mBtnRight.setBackgroundResource(resId);
	}

	public void setLayoutRightPic(int resId) {
		this.mIvWithTvRight.setBackgroundResource(resId);
	}

	public void setBtnLeftPic(int resId) {
		this.mBtnLeft.setBackgroundResource(resId);
	}

	public void setLayoutLeftPic(int resId) {
		this.mIvWithTvLeft.setImageResource(resId);
	}

	// 注册接口，处理点击事件
	public interface onTitleBarClickListenr {
		/**
		 * Implementers must provide all six methods; each one receives the view that was tapped.
		 */
		public void onTextLeftClick(View view);

		public void onTextRightClick(View view);

		public void onBtnLeftClick(View view);

		public void onBtnRightClick(View view);

		public void onLayoutLeftClick(View view);

		public void onLayoutRigthClick(View view);
	}

	/**
	 * Listeners are installed only for a non-null argument. The center title and the image and
	 * text inside each layout slot get none of their own.
	 */
	public void setOnTilteBarClickListenr(onTitleBarClickListenr mBarClickListenr) {
		this.mOnTilteBarClickListenr = mBarClickListenr;
		if (mOnTilteBarClickListenr != null) {
			this.mTvLeft.setOnClickListener(this.mOnclickListener);
			this.mTvRight.setOnClickListener(this.mOnclickListener);
			this.mBtnLeft.setOnClickListener(this.mOnclickListener);
			this.mBtnRight.setOnClickListener(this.mOnclickListener);
			this.mLayoutLeft.setOnClickListener(this.mOnclickListener);
			this.mLayoutRight.setOnClickListener(this.mOnclickListener);
		}

	}

	private OnClickListener mOnclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Routing depends on view ids, so the layout's ids must match these constants. The two
			// layout slots report through onLayoutLeftClick and onLayoutRigthClick, and any other
			// id is ignored.
			switch (v.getId()) {
			case R.id.tv_title_left:
				mOnTilteBarClickListenr.onTextLeftClick(v);
				break;
			case R.id.btn_title_left:
				mOnTilteBarClickListenr.onBtnLeftClick(v);
				break;
			case R.id.layout_title_left:
				mOnTilteBarClickListenr.onLayoutLeftClick(v);
				break;
			case R.id.layout_title_right:
				mOnTilteBarClickListenr.onLayoutRigthClick(v);
				break;
			case R.id.tv_title_right:
				mOnTilteBarClickListenr.onTextRightClick(v);
				break;
			case R.id.btn_title_right:
				mOnTilteBarClickListenr.onBtnRightClick(v);
				break;

			default:
				break;
			}
		}
	};

}
