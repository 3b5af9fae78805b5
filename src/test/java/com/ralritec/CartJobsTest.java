/*
 * Robolectric tests of the cart against a test backend. Each test registers a shopper and drives
 * the app's screens through taps on shown texts and pop-ups. It then reads the server cart with a
 * fresh login token to check what the UI sent. The tests cover adding while logged out and merging
 * at login, adding from list rows and the detail pop-up while logged in, and selecting, editing,
 * deleting and saving on the cart tab. They also cover the guards around adding.
 */
package com.ralritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cailongwang.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.activity.CommonProductListActivity;
import com.ralritec.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

	/**
	 * Returns the content of the pop-up window the app showed last. It does no idle step first, so
	 * it relies on the click that opened the pop-up having shown it already, and it throws if no
	 * pop-up has been shown yet.
	 */
	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
	}

	@Test
	public void loggedOutAddWaitsInTheLocalCartAndJoinsTheServerCartAtLogin() throws Exception {
		TestBackend.start();
		String phone = Shopper.register();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		Ui.waitFor(() -> Ui.texts(main).contains("土鸡蛋 30枚"));
		Shopper.tap(main.getWindow().getDecorView(), "土鸡蛋 30枚");
		CommonProductDetail2Activity detail = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(detail).contains("加入购物车"));
		detail.findViewById(R.id.product_detail_add_cart).performClick();
		View pop = popup();
		// One editor_add raises the pop-up quantity from 1 to 2, which the server line later
		// confirms as Quantity 2.
		pop.findViewById(R.id.editor_add).performClick();
		pop.findViewById(R.id.add_cart).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Ui.waitFor(() -> Ui.texts(detail).contains("2"));

		// Logging in only after the add is what makes the local cart join the server cart; the tab
		// waits for the same 2 before the server is asked.
		Ui.login(c, phone, Shopper.PASSWORD);
		Ui.waitFor(() -> Ui.texts(main).contains("2"));
		// A fresh login yields a token to read the server cart directly, independent of the token
		// the app stored.
		JsonArray cart = Shopper.cart(Shopper.login(phone, Shopper.PASSWORD).get("token").getAsString());
		assertEquals(1, cart.size());
		assertEquals(3, cart.get(0).getAsJsonObject().get("ProductID").getAsInt());
		assertEquals(2, cart.get(0).getAsJsonObject().get("Quantity").getAsInt());
	}

	@Test
	public void loggedInQuickAddOnAListRowAndAddOfTwoOnTheDetailReachTheServerCartAndTheListTotal() throws Exception {
		TestBackend.start();
		String phone = Shopper.register();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		Ui.login(c, phone, Shopper.PASSWORD);
		main.findViewById(R.id.main_tab_home).performClick();
		Ui.waitFor(() -> Ui.find(main.getWindow().getDecorView(), "水果蔬菜") != null);
		Shopper.tap(main.getWindow().getDecorView(), "水果蔬菜");
		ActivityController<CommonProductListActivity> lc = Shopper.open(main);
		CommonProductListActivity list = lc.get();
		Ui.waitFor(() -> Ui.texts(list).contains("攀枝花芒果"));
		Shopper.inRow(list.getWindow().getDecorView(), "攀枝花芒果", R.id.add_cart).performClick();
		Ui.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// One quick add puts one mango at 35.00 into the bottom bar.
		Ui.waitFor(() -> Shopper.shows(list, "合计:\u00a0\u00a0￥35.00"));

		Shopper.tap(list.getWindow().getDecorView(), "攀枝花芒果");
		// Pausing the list before the detail opens and resuming it afterwards makes the final
		// assertion check that the list shows the new total once resumed, rather than staying at
		// 35.00.
		lc.pause();
		CommonProductDetail2Activity detail = Ui.next(list);
		Ui.waitFor(() -> Ui.texts(detail).contains("加入购物车"));
		detail.findViewById(R.id.product_detail_add_cart).performClick();
		// One editor_add makes the pop-up quantity 2, so the cart holds 1 + 2 = 3 mangoes and the
		// list total becomes 3 × 35.00 = 105.00.
		popup().findViewById(R.id.editor_add).performClick();
		popup().findViewById(R.id.add_cart).performClick();
		Ui.waitFor(() -> Ui.texts(detail).contains("3"));
		lc.resume();
		assertTrue(Ui.texts(list).toString(), Shopper.shows(list, "合计:\u00a0\u00a0￥105.00"));

		JsonObject line = Shopper.cart(Shopper.login(phone, Shopper.PASSWORD).get("token").getAsString()).get(0).getAsJsonObject();
		assertEquals(4, line.get("ProductID").getAsInt());
		assertEquals(3, line.get("Quantity").getAsInt());
	}

	/**
	 * The tall screen gives the cart room to lay out every shop and product row, which the text
	 * lookups and inRow rely on.
	 */
	@Test
	@Config(qualifiers = "h1000dp")
	public void cartTabSelectsAllThenEditsQuantitiesDeletesAndSavesToTheServer() throws Exception {
		TestBackend.start();
		String phone = Shopper.register();
		String token = Shopper.login(phone, Shopper.PASSWORD).get("token").getAsString();
		// Seeds three server lines as {ProductID, Quantity}: product 1 twice, and products 3 and 6
		// once each.
		for (int[] pq : new int[][] { { 1, 2 }, { 3, 1 }, { 6, 1 } }) {
			TestBackend.call("Order/InsertCart?token=" + token, Shopper.map("ProductID", pq[0], "Quantity", pq[1]));
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		Ui.login(c, phone, Shopper.PASSWORD);
		main.findViewById(R.id.main_tab_car).performClick();
		View root = main.getWindow().getDecorView();
		Ui.waitFor(() -> Ui.texts(main).containsAll(Arrays.asList("精品五花肉", "土鸡蛋 30枚", "深海带鱼", "海之味水产")));
		// 156.80 is 59.80 + 45.00 + 52.00, the three row sums. Unselecting the shop row leaves
		// only 深海带鱼 at 52.00, and unselecting that leaves 0.00 with the settle button not
		// clickable.
		assertTrue(Shopper.shows(main, "合计:￥156.80(不含运费)"));
		Shopper.inRow(root, "鲜丰生鲜旗舰店", R.id.cart_shop_select_btn).performClick();
		Ui.settle(100);
		assertTrue(Shopper.shows(main, "合计:￥52.00(不含运费)"));
		Shopper.inRow(root, "深海带鱼", R.id.cart_product_select_btn).performClick();
		Ui.settle(100);
		assertTrue(Shopper.shows(main, "合计:￥0.00(不含运费)"));
		assertFalse(main.findViewById(R.id.cart_settle_accounts).isClickable());
		main.findViewById(R.id.cart_all_select_btn).performClick();
		Ui.settle(100);
		assertTrue(Shopper.shows(main, "合计:￥156.80(不含运费)"));

		// In edit mode, the minus on the 59.80 row takes product 1 from 2 to 1 (29.90), while the
		// 45.00 row's minus is pressed at quantity 1. The 52.00 row is marked before delete, and
		// afterwards only the 29.90 row remains shown.
		Shopper.tap(root, "编辑");
		Shopper.inRow(root, "￥ 59.80", R.id.editor_sub).performClick();
		Shopper.inRow(root, "￥ 45.00", R.id.editor_sub).performClick();
		Ui.settle(100);
		Shopper.inRow(root, "￥ 52.00", R.id.cart_product_select_btn).performClick();
		main.findViewById(R.id.cart_delete).performClick();
		Ui.settle(100);
		assertTrue(Shopper.shows(main, "￥ 29.90"));
		assertFalse(Shopper.shows(main, "￥ 45.00") || Shopper.shows(main, "￥ 52.00"));
		// The wait ends once the button reads 编辑 again and a 1 shows. The server must then hold
		// just product 1 with quantity 1.
		Shopper.tap(root, "保存");
		Ui.waitFor(() -> Ui.find(root, "编辑") != null && Ui.texts(main).contains("1"));

		JsonArray cart = Shopper.cart(token);
		assertEquals(1, cart.size());
		assertEquals(1, cart.get(0).getAsJsonObject().get("ProductID").getAsInt());
		assertEquals(1, cart.get(0).getAsJsonObject().get("Quantity").getAsInt());
	}

	/**
	 * Covers the guards around adding: an out-of-stock product offers no add button, and the minus
	 * at quantity 1 keeps 1 and shows a hint toast. An empty cart hides edit and settle, and a
	 * token the server rejects yields the relogin toast.
	 */
	@Test
	public void addAndCartChecks() throws Exception {
		TestBackend.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		View root = main.getWindow().getDecorView();
		Ui.waitFor(() -> Ui.texts(main).contains("有机上海青"));
		Shopper.tap(root, "有机上海青");
		CommonProductDetail2Activity none = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(none).contains("暂时缺货"));
		assertFalse(Ui.texts(none).contains("加入购物车"));

		Shopper.tap(root, "土鸡蛋 30枚");
		CommonProductDetail2Activity eggs = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(eggs).contains("加入购物车"));
		eggs.findViewById(R.id.product_detail_add_cart).performClick();
		popup().findViewById(R.id.editor_sub).performClick();
		assertEquals("亲,点击空白就可取消购买!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) popup().findViewById(R.id.product_num)).getText().toString());

		// an empty cart: nothing to edit or settle, "去逛逛" leads home
		Ui.login(c, Shopper.register(), Shopper.PASSWORD);
		main.findViewById(R.id.main_tab_car).performClick();
		Ui.waitFor(() -> ((TextView) main.findViewById(R.id.cart_all_fee)).getText().toString().equals("合计:￥0.00(不含运费)"));
		assertTrue(Ui.texts(main).contains("购物车空空如也"));
		assertFalse(Ui.texts(main).contains("编辑") || Ui.texts(main).contains("结算"));
		Shopper.tap(root, "去逛逛");
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_home)).isChecked());

		// the server no longer knows the token
		ACache.get(main).put("token", "expired");
		// The stale token sits in ACache under the key the app reads, so the next add reaches the
		// server with it.
		Shopper.tap(root, "土鸡蛋 30枚");
		CommonProductDetail2Activity late = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(late).contains("加入购物车"));
		late.findViewById(R.id.product_detail_add_cart).performClick();
		popup().findViewById(R.id.add_cart).performClick();
		Ui.waitFor(() -> "Token过期,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
	}
}
