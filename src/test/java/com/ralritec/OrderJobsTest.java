/*
 * Drives checkout end to end under Robolectric against the test backend. Each test seeds state
 * with backend calls, walks the real activities from the main screen to the order form, and taps
 * through its dialogs. It then reads the backend back to check the new order and the customer's
 * figures. The first test leaves an Alipay payment unfinished, the second pays with coupons plus
 * balance, and the third checks the login and address guards. newestOrder and balance turn backend
 * JSON into the numbers the assertions compare. TestBackend.start is always the first call, ahead
 * of any backend call or activity.
 */
package com.ralritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cailongwang.R;
import com.google.gson.JsonObject;
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.activity.CommonProductOrderActivity;
import com.ralritec.activity.OrderCommonAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/** The customer's newest order of this kind (1 online, 2 flash sale, 3 coin). */
	static JsonObject newestOrder(String token, int type) throws Exception {
		// Asks for page 1 with at most 8 orders of the given type and takes element 0 of Entity,
		// so this is the newest order only as long as the backend lists newest first. An empty
		// Entity array makes get(0) throw rather than return null.
		return TestBackend.call("Order/GetOrderInfoFromWeb?token=" + token, Shopper.map("OrderType", type, "PageIndex", 1, "PageSize", 8))
				.getAsJsonObject("OrderPageList").getAsJsonArray("Entity").get(0).getAsJsonObject();
	}

	@Test
	public void cartCheckoutPaidByAlipayStaysUnpaidAndLeadsToMyOrders() throws Exception {
		TestBackend.start();
		String phone = Shopper.register();
		String token = Shopper.login(phone, Shopper.PASSWORD).get("token").getAsString();
		// The cart is filled through the backend before MainActivity is built, so the cart tab
		// must already list product 4 when it opens.
		TestBackend.call("Order/InsertCart?token=" + token, Shopper.map("ProductID", 4, "Quantity", 1));
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		Ui.login(c, phone, Shopper.PASSWORD);
		main.findViewById(R.id.main_tab_car).performClick();
		Ui.waitFor(() -> Ui.texts(main).contains("攀枝花芒果"));
		main.findViewById(R.id.cart_settle_accounts).performClick();
		// peekNextStartedActivity leaves the started intent queued, so Ui.next can still use it
		// afterwards.
		Ui.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		CommonProductOrderActivity order = Ui.next(main);
		// The form must show the 43.00 total, the default consignee and a delivery slot: a
		// yyyy-MM-dd date, two spaces, then the fixed 8:30-18:30 window. The on-screen text list
		// is the failure message, so a mismatch shows what was really displayed.
		assertTrue(Ui.texts(order).toString(), Ui.texts(order).contains("合计: ￥43.00") && Ui.texts(order).contains("张三")
				&& Ui.texts(order).stream().anyMatch(t -> t.matches("\\d{4}-\\d{2}-\\d{2}  8:30-18:30")));
		((EditText) order.findViewById(R.id.tx_leave_word)).setText("放门口");
		order.findViewById(R.id.confirm).performClick();
		// Confirming with Alipay first shows a tip dialog naming the method and the amount, and
		// select_sure accepts it.
		assertEquals("支付宝支付:43.00", Shopper.dialogText(R.id.tip_dialog_content));
		Shopper.dialog(R.id.select_sure);
		// After the payment step the app asks whether payment finished. Its sure button reads 完成,
		// and pressing it opens the order list and finishes the order form.
		Ui.waitFor(() -> "是否完成支付？".equals(Shopper.dialogText(R.id.tip_dialog_content)));
		assertEquals("完成", Shopper.dialogText(R.id.select_sure));
		Shopper.dialog(R.id.select_sure);
		OrderCommonAct orders = Ui.next(order);
		assertTrue(order.isFinishing());

		// No payment was actually made, so the order must stay at status 0 with all 43 unpaid. The
		// remark typed earlier must reach the first sub-order, and checkout must have emptied the
		// cart.
		JsonObject o = newestOrder(token, 1);
		assertEquals(0, o.getAsJsonObject("Order").get("Status").getAsInt());
		assertEquals(43.0, o.getAsJsonObject("PaymentInfo").get("NotPayAmount").getAsDouble(), 0.001);
		assertEquals("放门口", o.getAsJsonArray("SubOrderList").get(0).getAsJsonObject().get("Remark").getAsString());
		assertEquals(0, Shopper.cart(token).size());
		// The order list must show this order's number together with the awaiting-payment label
		// 待付款.
		Ui.waitFor(() -> Ui.texts(orders).contains("订单编号：" + o.getAsJsonObject("Order").get("OrderNo").getAsString()));
		assertTrue(Ui.texts(orders).contains("待付款"));
	}

	@Test
	public void buyNowUsesTheCouponsAndPaysTheRestFromTheBalanceWithTheCoinSwitchedOff() throws Exception {
		TestBackend.start();
		JsonObject before = Shopper.login("13800000000", "123456");
		String token = before.get("token").getAsString();
		JsonObject was = before.getAsJsonObject("Customer");
		// Coupons cover at most the 43.00 total and the balance pays the rest. With 10 in coupons,
		// coupon is 10 and rest is 33, so the dialog must read 余额支付:33.00. With 50, coupon is 43
		// and rest is 0.
		double coupon = Math.min(was.get("Coupons").getAsDouble(), 43), rest = 43 - coupon;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		Ui.login(c, "13800000000", "123456");
		main.findViewById(R.id.main_tab_home).performClick();
		Ui.waitFor(() -> Ui.texts(main).contains("攀枝花芒果"));
		Shopper.tap(main.getWindow().getDecorView(), "攀枝花芒果");
		CommonProductDetail2Activity detail = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(detail).contains("立即购买"));
		detail.findViewById(R.id.product_detail_place_order).performClick();
		// go_order in the popup from CartJobsTest.popup leads on from buy-now to the order form.
		CartJobsTest.popup().findViewById(R.id.go_order).performClick();
		Ui.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		CommonProductOrderActivity order = Ui.next(detail);
		assertTrue(Shopper.shows(order, "合计: ￥43.00"));
		// The coin row is tapped once here. The closing check that Coin is unchanged is what shows
		// coins took no part in the payment.
		order.findViewById(R.id.ly_CoinPay).performClick();
		order.findViewById(R.id.confirm).performClick();
		assertEquals("余额支付:" + String.format("%.2f", rest), Shopper.dialogText(R.id.tip_dialog_content));
		Shopper.dialog(R.id.select_sure);
		Ui.waitFor(() -> "支付成功".equals(Shopper.dialogText(R.id.tip_dialog_content)));
		Shopper.dialog(R.id.tip_sure);
		// getNextStartedActivity removes the intent from the queue, so this is the only look at
		// what the success dialog started.
		assertEquals(OrderCommonAct.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());

		// Logging in again fetches fresh customer figures to compare with the ones read before the
		// purchase.
		JsonObject o = newestOrder(token, 1), now = Shopper.login("13800000000", "123456").getAsJsonObject("Customer");
		// Status 1 marks this order paid, against 0 in the unfinished Alipay test. CouponPay must
		// equal the coupon share worked out at the start.
		assertEquals(1, o.getAsJsonObject("Order").get("Status").getAsInt());
		assertEquals(coupon, o.getAsJsonObject("PaymentInfo").get("CouponPay").getAsDouble(), 0.001);
		// Amount and Vouchers are summed, so the rest may come from either one, as long as the
		// total drops by exactly rest.
		assertEquals(balance(was) - rest, balance(now), 0.001);
		assertEquals(was.get("Coin").getAsDouble(), now.get("Coin").getAsDouble(), 0.001);
	}

	/**
	 * Spendable balance of a customer JSON object: Amount plus Vouchers. For example, 20 and 5
	 * give 25.
	 */
	static double balance(JsonObject customer) {
		return customer.get("Amount").getAsDouble() + customer.get("Vouchers").getAsDouble();
	}

	@Test
	public void orderChecks() throws Exception {
		TestBackend.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		// No login has happened yet, so buy-now must stop at the login toast.
		Ui.waitFor(() -> Ui.texts(main).contains("土鸡蛋 30枚"));
		Shopper.tap(main.getWindow().getDecorView(), "土鸡蛋 30枚");
		CommonProductDetail2Activity detail = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(detail).contains("立即购买"));
		detail.findViewById(R.id.product_detail_place_order).performClick();
		CartJobsTest.popup().findViewById(R.id.go_order).performClick();
		assertEquals("亲,请先登录", ShadowToast.getTextOfLatestToast());

		// no address yet, no money
		String phone = Shopper.register(false);
		String token = Shopper.login(phone, Shopper.PASSWORD).get("token").getAsString();
		// Product 3 goes into the new customer's cart through the backend, ahead of the UI login.
		TestBackend.call("Order/InsertCart?token=" + token, Shopper.map("ProductID", 3, "Quantity", 1));
		Ui.login(c, phone, Shopper.PASSWORD);
		main.findViewById(R.id.main_tab_car).performClick();
		Ui.waitFor(() -> Ui.texts(main).contains("土鸡蛋 30枚"));
		main.findViewById(R.id.cart_settle_accounts).performClick();
		Ui.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		CommonProductOrderActivity order = Ui.next(main);
		assertTrue(Ui.texts(order).contains("+ 添加收货地址"));
		// The first tap on the Alipay row deselects it and leaves confirm unclickable; the second
		// tap selects it again.
		order.findViewById(R.id.ly_AliPay).performClick();
		assertFalse(order.findViewById(R.id.confirm).isClickable());
		order.findViewById(R.id.ly_AliPay).performClick();
		assertTrue(order.findViewById(R.id.confirm).isClickable());
		order.findViewById(R.id.confirm).performClick();
		// Accepting the payment tip without an address must end in the add-address toast instead
		// of placing an order.
		Shopper.dialog(R.id.select_sure);
		assertEquals("亲,请添加收货地址!", ShadowToast.getTextOfLatestToast());
		// A Total of 0 shows that no online order was created for this customer.
		assertEquals(0, TestBackend.call("Order/GetOrderInfoFromWeb?token=" + token, Shopper.map("OrderType", 1, "PageIndex", 1, "PageSize", 8))
				.getAsJsonObject("OrderPageList").get("Total").getAsInt());
	}
}
