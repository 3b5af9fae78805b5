// Stand-in for the Umeng social SDK's UMServiceFactory. Its service needs no network and no platform
// SDK: postShare hands the text to the device's own share sheet, titled with the target platform.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService() {
			private final SocializeConfig config = new SocializeConfig();
			private String content;

			@Override
			public SocializeConfig getConfig() {
				return config;
			}

			@Override
			public void setShareContent(String content) {
				this.content = content;
			}

			@Override
			public void postShare(Context context, SHARE_MEDIA media) {
				Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, content);
				// The platform only titles the chooser; the SDK posts to that platform itself.
				context.startActivity(Intent.createChooser(send, media.name()));
			}
		};
	}
}
