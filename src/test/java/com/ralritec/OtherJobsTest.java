/*
 * Covers the app's jumps out of itself: dialing, launching or downloading the merchant app,
 * sharing to a platform, and the fixed help pictures. Each test reaches a screen through loggedIn,
 * productDetail and shopHome, taps a labelled view, and then inspects the intent the activity
 * started or the layout of the page it opened. assertDial, assertShared and assertPicture hold
 * those checks. getNextStartedActivity takes intents off the queue, so each assert must run right
 * after the tap it checks, or it sees the wrong intent.
 */
package com.ralritec;

import static com.ralritec.AddressJobsTest.tap;
import static com.ralritec.Ui.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.cailongwang.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Calls, opening a store, sharing, help pictures. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {
	/**
	 * Product that productDetail opens. It appears twice in the expected share text, as both title
	 * and body.
	 */
	static final String PRODUCT = "土鸡蛋 30枚";

	@Test
	public void callCustomerServiceAndAShop() throws Exception {
		MainActivity main = loggedIn();
		tap(main, "联系客服");
		// Customer service dials a fixed number. The shop's number is read from the backend, so
		// the check follows its data.
		assertDial(main, "tel:400-000-0000");

		String phone = TestBackend.call("Product/GetShopByIDFromUI/1", null).getAsJsonObject("Shop").get("PhoneNo").getAsString();
		Activity shop = shopHome(productDetail(main));
		tap(shop, "更多");
		tap(popup(), "联系商家");
		assertDial(shop, "tel:" + phone);
		// The pause separates use of the first popup from the second opening of 更多.
		Ui.settle(600);
		tap(shop, "更多");
		tap(popup(), "店铺详情");
		Activity details = Ui.next(shop);
		tap(details, "联系电话");
		assertDial(details, "tel:" + phone);
	}

	@Test
	public void openTheMerchantAppOrItsDownloadPage() throws Exception {
		MainActivity main = loggedIn();
		tap(main, "我要开店");
		// Without the merchant package installed, the button starts a view intent on the download
		// page.
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://fir.im/1hbd", download.getDataString());

		// A package with the merchant's name is registered on the shadow package manager. That
		// turns the same tap into a launcher intent for the app's AcLogo activity.
		PackageInfo merchant = new PackageInfo();
		merchant.packageName = "com.ralritec.Merchant";
		merchant.applicationInfo = new ApplicationInfo();
		merchant.applicationInfo.packageName = merchant.packageName;
		shadowOf(main.getPackageManager()).installPackage(merchant);
		tap(main, "我要开店");
		Intent launch = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals("com.ralritec.Merchant/.activity.AcLogo", launch.getComponent().flattenToShortString());
	}

	@Test
	public void shareAProductAndAShop() throws Exception {
		TestBackend.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Activity detail = productDetail(c.get());
		tap(detail, "分享");
		// This share popup is held directly so the test can check that it closes after a choice.
		// Later share popups are reached through popup().
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(pop.getContentView(), "微信");
		assertFalse(pop.isShowing());
		// The shared text is the name twice and then the product page link, each on its own line.
		// The chooser title carries the platform key.
		assertShared(detail, "WEIXIN", PRODUCT + "\n" + PRODUCT + "\nhttp://m.shop.example/Shop/Product/3");

		JsonObject shop = TestBackend.call("Product/GetShopByIDFromUI/1", null).getAsJsonObject("Shop");
		Activity home = shopHome(detail);
		tap(home, "分享");
		tap(popup(), "新浪微博");
		String name = shop.get("Name").getAsString();
		assertShared(home, "SINA", name + "\n" + name + "\nhttp://m.store.example/Shop/ShopProducts?shopID=1");
	}

	@Test
	public void readTheHelpPictures() throws Exception {
		MainActivity main = loggedIn();
		main.findViewById(R.id.main_tab_home).performClick();
		Ui.settle(200);
		tap(main, "金币商城");
		Activity coins = Ui.next(main);
		tap(coins, "金币规则");
		// Each help page has a title, a background drawable, and a height scaled from its width by
		// the given ratio.
		assertPicture(Ui.next(coins), "金币规则", R.drawable.about_point, 1.575);

		main.findViewById(R.id.home_btn_scan).performClick();
		Activity scan = Ui.next(main);
		tap(scan, "帮助");
		assertPicture(Ui.next(scan), "帮助", R.drawable.e_scan, 2.253125);

		tap(main, "e菜店");
		Activity lockers = Ui.next(main);
		tap(lockers, "说明");
		View tip = lockers.findViewById(R.id.v_tip);
		// One ACTION_UP at half the width and a fifth of the height of v_tip opens the usage help
		// page. Both event times are the current uptime.
		long t = SystemClock.uptimeMillis();
		tip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, tip.getWidth() * 0.5f, tip.getHeight() * 0.2f, 0));
		assertPicture(Ui.next(lockers), "使用帮助", R.drawable.e_about, 2.440625);
	}

	/**
	 * Starts the backend, builds MainActivity and logs in the seeded customer, so callers begin
	 * from a logged-in main screen.
	 */
	static MainActivity loggedIn() {
		TestBackend.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Ui.login(c, "13800000000", "123456");
		return c.get();
	}

	/**
	 * Goes through the home tab to PRODUCT's detail page, and returns once the enter-shop link is
	 * shown.
	 */
	static Activity productDetail(MainActivity main) {
		main.findViewById(R.id.main_tab_home).performClick();
		Ui.waitFor(() -> find(main.getWindow().getDecorView(), PRODUCT) != null);
		tap(main, PRODUCT);
		Activity detail = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(detail).contains("进入店铺 >"));
		return detail;
	}

	/**
	 * Opens the shop from a detail page and returns it once the shop name has loaded.
	 */
	static Activity shopHome(Activity detail) {
		tap(detail, "进入店铺 >");
		Activity shop = Ui.next(detail);
		Ui.waitFor(() -> Ui.texts(shop).contains("鲜丰生鲜旗舰店"));
		return shop;
	}

	/**
	 * Content view of the most recent popup window in the application, used for the 更多 and share
	 * menus.
	 */
	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * Takes the next started intent off the queue and checks that it dials uri.
	 */
	static void assertDial(Activity a, String uri) {
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(uri, dial.getDataString());
	}

	/**
	 * Unwraps the chooser: its title extra names the platform, and the wrapped send intent carries
	 * the shared text.
	 */
	static void assertShared(Activity a, String platform, String text) {
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(platform, chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * The expected height is the width times rate, cut to an int. A width of 100 with rate 1.575
	 * gives 157.5, so the height must be 157.
	 */
	static void assertPicture(Activity page, String title, int drawable, double rate) {
		assertTrue(Ui.texts(page).contains(title));
		View image = page.findViewById(R.id.v_e_about);
		// getCreatedFromResId ties the image's background to the expected drawable resource.
		assertEquals(drawable, shadowOf(image.getBackground()).getCreatedFromResId());
		assertEquals((int) (image.getLayoutParams().width * rate), image.getLayoutParams().height);
	}
}
