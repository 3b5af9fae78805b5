package com.ralritec;

import static com.ralritec.NearbyJobsTest.addToBasket;
import static com.ralritec.NearbyJobsTest.backendLogin;
import static com.ralritec.NearbyJobsTest.basket;
import static com.ralritec.NearbyJobsTest.dialog;
import static com.ralritec.NearbyJobsTest.find;
import static com.ralritec.NearbyJobsTest.map;
import static com.ralritec.NearbyJobsTest.nearby;
import static com.ralritec.NearbyJobsTest.popup;
import static com.ralritec.NearbyJobsTest.row;
import static com.ralritec.NearbyJobsTest.shop;
import static com.ralritec.NearbyJobsTest.tap;
import static com.ralritec.NearbyJobsTest.toast;
import static com.ralritec.NearbyJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.cailongwang.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralritec.activity.SrCommentActivity;
import com.ralritec.activity.SrOrderActivity;
import com.ralritec.activity.SrOrderDetailActivity;
import com.ralritec.activity.SrRefundActivity;
import com.ralritec.activity.SrShopActivity;
import com.ralritec.activity.SrSwitchAddrActivity;
import com.ralritec.activity.UserCommunityOrderActivity;
import com.ralritec.activity.UserPaymentCenterActivity;
import com.ralritec.util.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Jobs 9.9-9.13: a nearby order, the community orders, details, refund and review; customer 13800000000 (balance, address at 玉林南路8号). */
@RunWith(RobolectricTestRunner.class)
public class NearbyOrderJobsTest {
	ActivityController<MainActivity> c;
	String token;

	@Before
	public void loggedInAtYulin() throws Exception {
		NearbyJobsTest.locate(30.63, 104.059);
		TestBackend.start();
		c = Robolectric.buildActivity(MainActivity.class).setup();
		Ui.waitFor(() -> ACache.get(c.get()).getAsObject("GetTopNearbyProductCategoryListResponse") != null);
		Ui.login(c, "13800000000", "123456");
		token = backendLogin("13800000000").get("token").getAsString();
	}

	@After
	public void unlocate() {
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	JsonObject newest() throws Exception {
		return TestBackend.call("Order/GetNearbyOrderPageList?token=" + token, map("PageIndex", 1, "PageSize", 1)).getAsJsonObject("OrderPageList")
				.getAsJsonArray("Entity").get(0).getAsJsonObject();
	}

	JsonObject detail(int orderId) throws Exception {
		return TestBackend.call("Order/GetNearbyOrderDetail?token=" + token, map("OrderID", orderId)).getAsJsonObject("NearbyOrderDetail");
	}

	static double balance() throws Exception {
		JsonObject me = backendLogin("13800000000").getAsJsonObject("Customer");
		return me.get("Amount").getAsDouble() + me.get("Vouchers").getAsDouble();
	}

	static int id(JsonObject order) {
		return order.getAsJsonObject("Order").get("OrderID").getAsInt();
	}

	static int status(JsonObject order) {
		return order.getAsJsonArray("SubOrderList").get(0).getAsJsonObject().get("Status").getAsInt();
	}

	/** An order of its own at 玉林便利店 (3 x 可口可乐 600ml), placed through the backend: paid from the balance, or left to pay. */
	JsonObject order(boolean paid) throws Exception {
		JsonArray cart = new JsonArray();
		JsonObject line = new JsonObject();
		line.addProperty("ProductID", 150);
		line.addProperty("NearbyProductStandardID", 2);
		line.addProperty("Quantity", 3);
		cart.add(line);
		TestBackend.call("Order/InsertNearbyOrder?token=" + token, map("CustomerAddressID", 2, "OrderAmount", 19.5, "IsAmountPay", paid ? 1 : 0,
				"OtherPayType", 2, "DeliveryTime", "08:00-12:00", "DeliveryMode", 2, "ShopCartList", cart));
		return newest();
	}

	/** A paid order of its own that the customer then received: its items can be reviewed or refunded. */
	JsonObject received() throws Exception {
		JsonObject o = order(true);
		TestBackend.call("Order/ConfirmTakeDelivery?token=" + token,
				map("SubOrderID", o.getAsJsonArray("SubOrderList").get(0).getAsJsonObject().get("SubOrderID").getAsInt()));
		return o;
	}

	/** Personal centre → 联盟店铺: the community orders, newest first. */
	UserCommunityOrderActivity orders() {
		tap(c.get().findViewById(R.id.tv_personal_order_community).getRootView(), "联盟店铺");
		UserCommunityOrderActivity list = Ui.next(c.get());
		Ui.waitFor(() -> list.findViewById(R.id.btn1) != null);
		return list;
	}

	SrOrderDetailActivity open(UserCommunityOrderActivity list) {
		tap(row(list.findViewById(R.id.shop_name)), "玉林便利店");
		SrOrderDetailActivity d = Ui.next(list);
		Ui.waitFor(() -> d.findViewById(R.id.product_list) != null);
		return d;
	}

	@Test
	public void placeANearbyOrderForLockerPickupPaidFromTheBalance() throws Exception {
		SrShopActivity shop = NearbyJobsTest.shop(nearby(c), "玉林便利店");
		Ui.waitFor(() -> find(shop.getWindow().getDecorView(), "可口可乐") != null);
		addToBasket(shop.getWindow().getDecorView(), "可口可乐", "600ml", 2);
		tap(shop, "去结算");
		SrOrderActivity o = Ui.next(shop);
		Ui.waitFor(() -> Ui.texts(o).containsAll(List.of("共3件商品", "￥3.00", "￥19.50", "08:00-12:00")));
		assertTrue(Ui.texts(o).contains("+ 添加收货地址"));

		tap(o, "+ 添加收货地址");
		SrSwitchAddrActivity s = Ui.next(o);
		Ui.waitFor(() -> Ui.texts(s).contains("成都市武侯区玉林南路8号"));
		tap(s, "成都市武侯区玉林南路8号");
		Ui.returnTo(o, s);
		assertTrue(Ui.texts(o).contains("王小明"));

		tap(o, "配送方式");
		Ui.waitFor(() -> find(dialog(), "玉林小区1号柜") != null);
		tap(dialog(), "玉林小区1号柜");
		assertEquals("智能菜箱自提(玉林小区1号柜)", ((TextView) o.findViewById(R.id.disp_way)).getText().toString());
		type(o, R.id.leave_word, "放到柜子里");
		double before = balance();
		tap(o, "提交订单");
		assertEquals("￥19.50", ((TextView) dialog().findViewById(R.id.money)).getText().toString());
		dialog().findViewById(R.id.tip_sure).performClick();
		Ui.waitFor(() -> find(dialog(), "支付成功") != null);
		assertTrue(basket(o).list.isEmpty());
		dialog().findViewById(R.id.tip_sure).performClick();
		assertTrue(Ui.next(o) instanceof UserCommunityOrderActivity);

		JsonObject placed = newest(), sub = placed.getAsJsonArray("SubOrderList").get(0).getAsJsonObject();
		assertEquals(1, status(placed));
		assertEquals(1, sub.get("DeliveryMode").getAsInt());
		assertEquals("放到柜子里", sub.get("Remark").getAsString());
		assertEquals(19.5, placed.getAsJsonObject("PaymentInfo").get("VoucherPay").getAsDouble(), 1e-9);
		assertEquals(before - 19.5, balance(), 1e-9);
	}
}
