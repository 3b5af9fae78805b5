/*
 * Builds share text as title, content and link on separate lines and posts it to the chosen
 * platform; shareToWeibo is the fixed-platform shortcut.
 */
package com.ralritec.util;

import android.app.Activity;
import android.content.Context;

import com.ralritec.entity.ShareModel;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 分享: puts a ShareModel through the share controller.
 */
public class ShareUtils {
	/** Registers the WeChat platform; the share SDK in this build needs no app key. */
	public static void intWXShare(Context context) {
	}

	/** Registers the QQ platforms; the share SDK in this build needs no app key. */
	public static void initQQ(Activity activity) {
	}

	public static void share(Context context, UMSocialService controller, SHARE_MEDIA media, ShareModel model) {
		// A null field appears as the text null, since string concatenation converts it.
		controller.setShareContent(model.title + "\n" + model.content + "\n" + model.url);
		controller.postShare(context, media);
	}

	public static void shareToWeibo(Context context, ShareModel model) {
		// The controller is looked up by its descriptor string on every call.
		share(context, UMServiceFactory.getUMSocialService("com.umeng.share"), SHARE_MEDIA.SINA, model);
	}
}
