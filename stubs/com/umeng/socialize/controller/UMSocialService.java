// Stand-in for the Umeng social SDK's UMSocialService (the share controller).
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public interface UMSocialService {
	SocializeConfig getConfig();

	void setShareContent(String content);

	void postShare(Context context, SHARE_MEDIA media);
}
