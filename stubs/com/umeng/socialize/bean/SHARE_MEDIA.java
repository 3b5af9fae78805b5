// Stand-in for the Umeng social SDK's SHARE_MEDIA: the share targets the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, QZONE, WEIXIN_CIRCLE, TENCENT, SINA
}
