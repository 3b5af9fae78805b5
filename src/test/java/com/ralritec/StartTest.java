/*
 * Checks the first start and the logged-out tabs against the backend server running in this JVM.
 * The first test swipes through the guide and checks that a backward swipe on the last page
 * launches nothing. It then asks the backend itself for products and ads and waits until the home
 * tab shows them. Finally it checks that once isfirst is false, a second launch goes straight to
 * MainActivity. The second test checks that the cart tab sends a logged-out user to LoginActivity
 * and back to the home tab. It then logs in through Ui.login and waits for the personal tab's
 * label and the backend's cart count.
 */
package com.ralritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cailongwang.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralritec.activity.LoginActivity;
import com.ralritec.fragment.CartFragment;
import com.ralritec.fragment.NewPersonalCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherGoesThroughTheGuideToTheHomeTabWithTheServersProducts() throws Exception {
		TestBackend.start();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		StartApp.swipeLeft(welcome);
		StartApp.swipeLeft(welcome);
		// a swipe back on the last page shows the second page again instead of opening the app
		long t = SystemClock.uptimeMillis();
		// A rightward drag of 200 px, the mirror image of StartApp.swipeLeft.
		welcome.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		welcome.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 300, 0));
		welcome.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 300, 0));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		assertEquals(R.id.radioButton_flipperPoint2, ((RadioGroup) welcome.findViewById(R.id.radioGroup_flipperPoints)).getCheckedRadioButtonId());
		StartApp.swipeLeft(welcome);
		StartApp.swipeLeft(welcome);
		// After the backward swipe the guide is on page two, so one swipe reaches the last page
		// and the next one leaves the guide.
		MainActivity main = Ui.next(welcome);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("ralritec", Context.MODE_PRIVATE).getBoolean("isfirst", true));

		Map<String, Object> newGoods = new HashMap<String, Object>();
		newGoods.put("PageIndex", 1);
		newGoods.put("PageSize", 3);
		newGoods.put("ProductType", 1);
		newGoods.put("ProductIndicator", 1);
		newGoods.put("Status", 2);
		// Asks the backend directly for up to three products of this filter, so the expected names
		// come from its data rather than being fixed in the test.
		JsonObject page = TestBackend.call("Product/GetProductPageList", newGoods).getAsJsonObject("ProductPageList");
		assertTrue(page.getAsJsonArray("Entity").size() > 0);
		// Every returned name and both section headings must be shown at the same moment. waitFor
		// repeats the check while it pumps the main looper, because the answers arrive from other
		// threads.
		Ui.waitFor(() -> {
			List<String> texts = Ui.texts(main);
			for (JsonElement p : page.getAsJsonArray("Entity")) {
				if (!texts.contains(p.getAsJsonObject().get("ProductName").getAsString())) {
					return false;
				}
			}
			return texts.contains("新品上架") && texts.contains("商品分类");
		});
		// the ads fetched at this first start reach the home carousel
		int ads = TestBackend.call("Basic/GetAdPageList", null).getAsJsonObject("AdPageList").getAsJsonArray("Entity").size();
		assertTrue(ads > 0);
		// One flipper child is expected per ad the backend lists.
		Ui.waitFor(() -> ((ViewGroup) main.findViewById(R.id.viewFlipper)).getChildCount() == ads);
		// a later launch skips the guide
		Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// If no screen was started, getNextStartedActivity gives null and this line fails with a
		// NullPointerException rather than an assertion.
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cartAndPersonalTabsAskALoggedOutUserToLogIn() throws Exception {
		TestBackend.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		assertEquals("登录/注册", ((RadioButton) main.findViewById(R.id.main_tab_personal)).getText().toString());

		main.findViewById(R.id.main_tab_car).performClick();
		Ui.settle(100);
		LoginActivity login = Ui.next(main);
		login.onBackPressed();
		// returnTo delivers the cancelled login's result to main. The checked home tab then shows
		// that main went back to it.
		Ui.returnTo(main, login);
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_home)).isChecked());
		assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof CartFragment));

		Ui.login(c, "13800000000", "123456");
		assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof NewPersonalCenterFragment && f.isVisible()));
		// A separate login through the backend supplies the customer ID and token needed to read
		// the cart count the tab should show.
		JsonObject login2 = TestBackend.call("Customer/GetCustomerLogin", account("13800000000", "123456"));
		int count = TestBackend.call("Order/GetCartAllProductCount/" + login2.getAsJsonObject("Customer").get("CustomerID").getAsInt()
				+ "?token=" + login2.get("token").getAsString(), null).get("Number").getAsInt();
		Ui.waitFor(() -> "个人中心".equals(((RadioButton) main.findViewById(R.id.main_tab_personal)).getText().toString()));
		Ui.waitFor(() -> Ui.texts(main).contains(String.valueOf(count)));
	}

	/**
	 * The same body Shopper.login sends: the account and the password as md5AndRSA encodes it.
	 */
	static Map<String, Object> account(String phone, String password) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("Account", phone);
		m.put("Password", com.ralritec.util.Utils.md5AndRSA(password));
		return m;
	}
}
