package com.ralritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;

import com.cailongwang.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.activity.CommonProductListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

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
		pop.findViewById(R.id.editor_add).performClick();
		pop.findViewById(R.id.add_cart).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Ui.waitFor(() -> Ui.texts(detail).contains("2"));

		Ui.login(c, phone, Shopper.PASSWORD);
		JsonObject me = Shopper.login(phone, Shopper.PASSWORD);
		JsonArray cart = TestBackend.call("Order/GetCartByCustomerID?token=" + me.get("token").getAsString(),
				Shopper.map("PageIndex", 1, "PageSize", 100)).getAsJsonObject("CartPageList").getAsJsonArray("Entity");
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
		Ui.waitFor(() -> Shopper.find(main.getWindow().getDecorView(), "水果蔬菜") != null);
		Shopper.tap(main.getWindow().getDecorView(), "水果蔬菜");
		ActivityController<CommonProductListActivity> lc = Shopper.open(main);
		CommonProductListActivity list = lc.get();
		Ui.waitFor(() -> Ui.texts(list).contains("攀枝花芒果"));
		Shopper.inRow(list.getWindow().getDecorView(), "攀枝花芒果", R.id.add_cart).performClick();
		Ui.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		Ui.waitFor(() -> Shopper.shows(list, "合计:\u00a0\u00a0￥39.90"));

		Shopper.tap(list.getWindow().getDecorView(), "攀枝花芒果");
		lc.pause();
		CommonProductDetail2Activity detail = Ui.next(list);
		Ui.waitFor(() -> Ui.texts(detail).contains("加入购物车"));
		detail.findViewById(R.id.product_detail_add_cart).performClick();
		popup().findViewById(R.id.editor_add).performClick();
		popup().findViewById(R.id.add_cart).performClick();
		Ui.waitFor(() -> Ui.texts(detail).contains("3"));
		lc.resume();
		assertTrue(Ui.texts(list).toString(), Shopper.shows(list, "合计:\u00a0\u00a0￥119.70"));

		JsonObject me = Shopper.login(phone, Shopper.PASSWORD);
		JsonObject line = TestBackend.call("Order/GetCartByCustomerID?token=" + me.get("token").getAsString(), Shopper.map("PageIndex", 1, "PageSize", 100))
				.getAsJsonObject("CartPageList").getAsJsonArray("Entity").get(0).getAsJsonObject();
		assertEquals(4, line.get("ProductID").getAsInt());
		assertEquals(3, line.get("Quantity").getAsInt());
	}
}
