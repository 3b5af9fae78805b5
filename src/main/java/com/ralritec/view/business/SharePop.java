/*
 * Shows a full-screen popup of share targets and sends the stored share content to the platform
 * the user picks. Construction inflates the layout, wires one shared click listener to every
 * target, configures the window, and initializes the WeChat and QQ helpers. setShareContent must
 * be called before the user taps a target, because each share call reads mModel at click time.
 * Every click, including on the view_share area and the cancel entry, dismisses the popup after
 * any share call.
 */
package com.ralritec.view.business;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralritec.entity.ShareModel;
import com.ralritec.log.CLog;
import com.ralritec.util.ShareUtils;
import com.cailongwang.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class SharePop extends PopupWindow {
	private Context mContext;
	private View mView;
	private View mViewShare;
	private TextView mTvShareQq, mTvShareWx, mTvShareQqZ, mTvShareWxTimeline, mTvShareXlWb, mTvShareQqWb,
			mTvShareCancel;

	private ShareModel mModel;

	/**
	 * A single social service instance obtained by a fixed descriptor; getController exposes this
	 * same instance to callers.
	 */
	private UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	public SharePop(Context context) {
		this.mContext = context;
		init();
	}

	private void init() {
		this.mView = LayoutInflater.from(mContext).inflate(R.layout.pop_share, null, false);
		bindViews();
		setPopupWindow();

		ShareUtils.intWXShare(mContext);
		// The cast throws ClassCastException if the popup is constructed with a context that is
		// not an Activity.
		ShareUtils.initQQ((Activity) mContext);
		
		// Turns off the library's own toast messages, but only when a config object exists.
		if (mController.getConfig() != null) {
			CLog.d("SharePop", "mController.getConfig().closeToast()");
			mController.getConfig().closeToast();
		}

	}



	private void bindViews() {
		this.mViewShare = mView.findViewById(R.id.view_share);
		this.mTvShareQq = (TextView) mView.findViewById(R.id.tv_share_qq);
		this.mTvShareWx = (TextView) mView.findViewById(R.id.tv_share_wx);
		this.mTvShareQqZ = (TextView) mView.findViewById(R.id.tv_share_qq_z);
		this.mTvShareWxTimeline = (TextView) mView.findViewById(R.id.tv_share_wx_timeline);
		this.mTvShareXlWb = (TextView) mView.findViewById(R.id.tv_share_xl_wb);
		this.mTvShareQqWb = (TextView) mView.findViewById(R.id.tv_share_qq_wb);
		this.mTvShareCancel = (TextView) mView.findViewById(R.id.tv_share_cancel);

		// Tapping the view_share area only dismisses the popup, just as the cancel entry does.
		this.mViewShare.setOnClickListener(mOnClickListener);
		this.mTvShareQq.setOnClickListener(mOnClickListener);
		this.mTvShareWx.setOnClickListener(mOnClickListener);
		this.mTvShareQqZ.setOnClickListener(mOnClickListener);
		this.mTvShareWxTimeline.setOnClickListener(mOnClickListener);
		this.mTvShareXlWb.setOnClickListener(mOnClickListener);
		this.mTvShareQqWb.setOnClickListener(mOnClickListener);
		this.mTvShareCancel.setOnClickListener(mOnClickListener);

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each target maps to a SHARE_MEDIA value passed to ShareUtils.share. The Weibo target
			// uses a separate helper that takes no controller.
			switch (v.getId()) {
			case R.id.view_share:
			case R.id.tv_share_cancel:
				dismiss();
				break;
			case R.id.tv_share_qq:
				ShareUtils.share(mContext, mController, SHARE_MEDIA.QQ, mModel);
				dismiss();
				break;
			case R.id.tv_share_wx:
				ShareUtils.share(mContext, mController, SHARE_MEDIA.WEIXIN, mModel);
				dismiss();
				break;
			case R.id.tv_share_qq_z:
				ShareUtils.share(mContext, mController, SHARE_MEDIA.QZONE, mModel);
				dismiss();
				break;
			case R.id.tv_share_wx_timeline:
				ShareUtils.share(mContext, mController, SHARE_MEDIA.WEIXIN_CIRCLE,
						mModel);
				dismiss();
				break;
			case R.id.tv_share_xl_wb:
				ShareUtils.shareToWeibo(mContext,mModel);
				dismiss();
				break;
			case R.id.tv_share_qq_wb:
				ShareUtils.share(mContext, mController, SHARE_MEDIA.TENCENT,
						mModel);
				dismiss();
				break;
			default:
				dismiss();
				break;
			}

		}
	};

	private void setPopupWindow() {
		this.setContentView(mView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Together with the background drawable set below, these flags let outside touches and the
		// back key dismiss the window; older platform versions need a non-null background for
		// that.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// The literal is octal zero, which as a color is fully transparent, so only the inflated
		// layout is visible.
		ColorDrawable dw = new ColorDrawable(0000000000);
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.anim_fade_in_out);
	}

	/**
	 * Stores the content that the next share click reads; a null model is passed to ShareUtils
	 * unchanged.
	 */
	public void setShareContent(ShareModel mModel) {
		this.mModel = mModel;
	}

	public UMSocialService getController() {
		return mController;
	}

}
