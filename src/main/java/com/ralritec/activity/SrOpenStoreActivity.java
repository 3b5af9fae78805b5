/*
 * Shows a promotional image and opens the separate store app. If that package is installed, the
 * app is launched. Otherwise a download page opens in the browser.
 */
package com.ralritec.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralritec.util.Utils;
import com.cailongwang.R;

public class SrOpenStoreActivity extends BaseActivity{
	private ImageView image_show;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sr_open_store);
		initView();
	}
	public void initView() {
		image_show=(ImageView) findViewById(R.id.image_show);
		// The image fills the screen width minus the 10dp left and right margins, with a height of
		// 0.73 of that width. For example, on a 1080px screen at density 3, this gives 1020 by 744
		// pixels.
		int w=Utils.getScreenWidth(this);
		w-=Utils.dip2px(this, 20);
		LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(w, (int) (w*0.73));
		p.setMargins(Utils.dip2px(this, 10), Utils.dip2px(this, 10), Utils.dip2px(this, 10), Utils.dip2px(this, 5));
		image_show.setLayoutParams(p);
	}
	public void function_goShopApp(View v){
		setupShop();
	}
	public void setupShop(){
		// Launches a named activity of the other package as a launcher entry in a new task.
		// Without that package, the download page is shown in a viewer instead.
		if(Utils.isAppInstalled(this,"com.ralritec.Merchant")){
			Intent intent=new Intent();
			ComponentName cmp=new ComponentName("com.ralritec.Merchant","com.ralritec.Merchant.activity.AcLogo");
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(cmp);
			startActivity(intent);
		} else {
			 Uri uri = Uri.parse("http://download.example/seller");
			 Intent intent = new Intent(Intent.ACTION_VIEW, uri);      
			 startActivity(intent);
		}
	}
}
