/*
 * Settings screen with handlers that open the invitation-code screen and sign the user out.
 */
package com.ralritec.activity;

import android.os.Bundle;
import android.view.View;

import com.ralritec.MainActivity;
import com.ralritec.util.IntentUtils;
import com.cailongwang.R;

public class UserSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
	}

	public void function_goInvitationCode(View v) {
		IntentUtils.qStartActivity(this, UserInvitationCodeActivity.class);
	}

	/**
	 * 退出登录：清除登录缓存(同MainActivity取消登录时)，由MainActivity.onLogout请用户重新登录或回到首页
	 */
	public void function_logout(View v) {
		// onLogout is called only after every listed cache entry is gone, and finish comes last.
		mCache.remove("token");
		mCache.remove("CartProductNum");
		mCache.remove("CartProductAllMoney");
		mCache.remove(UserFavoriteActivity.Cache_GetFavoriteShopList);
		mCache.remove(UserFavoriteActivity.Cache_GetFavoriteProductList);
		MainActivity.mainActivity.onLogout();
		finish();
	}
}
