/*
 * Shows nearby shops as either a map or a list, using two fragments in one container that the
 * switch button toggles. The map fragment is added first; the list fragment is added on the first
 * switch, and after that the fragments are only hidden and shown. Each switch stores the target in
 * toFragment and posts a Handler message, so the transaction runs in a later message loop pass.
 * Switching is refused while currentLocation is null. Any result from the address picker returns
 * the screen to the map and is forwarded to the map fragment.
 */
package com.ralritec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralritec.entity.sr.CacheAddr;
import com.ralritec.fragment.SrShopListFragemt;
import com.ralritec.fragment.SrShopMapFragment;
import com.cailongwang.R;

/**
 * The anonymous Handler subclass holds a reference to the activity; this annotation silences the
 * lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class SurroundingShopActivity extends BaseFragmentActivity {

	private SrShopListFragemt shopListFragment;
	private SrShopMapFragment shopMapFragment;
	/**
	 * toFragment carries the target from replaceFragment(Fragment) to the handler; currentFragment
	 * is the fragment currently shown.
	 */
	private Fragment toFragment, currentFragment;
	private Button btn_switch;
	public TextView tx_addr;
	public BDLocation currentLocation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surrounding_shop);
		initData();
		initView();
	}

	public void initData() {
		
	}

	public void initView() {
		btn_switch = (Button) findViewById(R.id.btn_switch);
		
		shopMapFragment = new SrShopMapFragment();
		shopListFragment = new SrShopListFragemt();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.add(R.id.fragment_container, shopMapFragment);
		fragmentTransaction.commit();
		currentFragment = shopMapFragment;

		tx_addr = (TextView)findViewById(R.id.tx_addr);
	}

	public void function_switch(View v) {
		Button btn_switch = (Button) v;
		if(currentLocation == null) {
			toast("请等待定位成功!");
			return;
		}
		// The button background always shows the icon of the other view, the one a tap would
		// switch to.
		if (currentFragment == shopMapFragment) {
			replaceFragment(shopListFragment);
			btn_switch.setBackgroundResource(R.drawable.switch_map);
		} else {
			replaceFragment(shopMapFragment);
			btn_switch.setBackgroundResource(R.drawable.switch_shoplist);
		}
	}
	
	public void function_SwitchAddr(View v) {
		Intent intent = new Intent(this, SrSwitchAddrActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * Every message, whatever its what value, runs the no-argument replaceFragment, which reads
	 * the stored toFragment.
	 */
	Handler clickHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			replaceFragment();
		};
	};

	private void replaceFragment(Fragment toFragment) {
		this.toFragment = toFragment;
		clickHandler.sendEmptyMessage(0);
	}

	private void replaceFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction trasection = fragmentManager.beginTransaction();

		// A fragment shown for the first time is added, and the current one is hidden, in a single
		// transaction. An already added fragment is only hidden or shown, then refreshed with
		// updateView.
		if (!toFragment.isAdded()) {
			try {
				trasection.add(R.id.fragment_container, toFragment);
				trasection.hide(currentFragment);
				trasection.show(toFragment);
				trasection.commit();
			} catch (Exception e) {
			}
		} else {
			trasection.hide(currentFragment);
			trasection.show(toFragment);
			trasection.commit();
			if (toFragment == shopListFragment) {
				shopListFragment.updateView();
			} else {
				shopMapFragment.updateView();
			}
		}
		// currentFragment is updated on both branches, so the next switch hides the fragment that
		// was just shown.
		currentFragment = toFragment;
	}

	public void function_goSearch(View v) {
		// Search opens only when the cache holds a selected address; otherwise the user is told to
		// wait for location.
		CacheAddr CAddr = (CacheAddr) mCache.getAsObject("cache_sr_addr");
		if (CAddr.SelectedAddr != null) {
			Intent intent = new Intent(this, SrSearchActivity.class);
			startActivity(intent);
		} else {
			toast("请等待定位成功!");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, whatever its request or result code, forces the map view back and hands the
		// result to the map fragment.
		replaceFragment(shopMapFragment);
		btn_switch.setBackgroundResource(R.drawable.switch_shoplist);
		shopMapFragment.onActivityResult(requestCode, resultCode, data);
	}
}
