/*
 * Robolectric tests that drive the customer's order screens end to end against a backend started
 * in each test. Each test logs in through the personal tab, opens an order list, and compares what
 * the list shows with what the backend returns for the same token. The static helpers work as a
 * chain: shownList finds the visible fragment, listView unwraps its pull-to-refresh list,
 * shownOrders reads order numbers from the adapter's groups, and row scrolls to a group and
 * returns one of its child rows. Tests that change state first place their own order through
 * Shopper, then act in the UI, then fetch the order again from the backend to check its status and
 * the customer's money.
 */
package com.ralritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cailongwang.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.ralritec.activity.MyOrderActivity;
import com.ralritec.activity.OrderCommonAct;
import com.ralritec.activity.UserCommonOrderDetailActivity;
import com.ralritec.activity.UserCommunityOrderActivity;
import com.ralritec.activity.UserPaymentCenterActivity;
import com.ralritec.activity.UserSpotOrderActivity;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.fragment.OrderCommonFragment;
import com.ralritec.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersJobsTest {

	/** Logs in through the personal tab and taps one of its entries; returns the main screen. */
	static MainActivity personal(String phone, String password, int entry) {
		// setup() takes the activity through create, start and resume, so the main screen is
		// showing before the login runs on it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Ui.login(c, phone, password);
		// The entry is a view id on the personal tab, and clicking it starts the next screen.
		// Callers then pick that screen up with Ui.next.
		c.get().findViewById(entry).performClick();
		return c.get();
	}

	static OrderCommonFragment shownList(OrderCommonAct a) {
		// The tabs of an OrderCommonAct swap fragments, so the one fragment that is visible holds
		// the current tab's list. If none is visible, get() on the empty Optional throws
		// NoSuchElementException.
		return (OrderCommonFragment) a.getSupportFragmentManager().getFragments().stream().filter(f -> f.isVisible()).findFirst().get();
	}

	static ExpandableListView listView(OrderCommonAct a) {
		// The refreshable view is the plain ExpandableListView inside the pull-to-refresh wrapper.
		// Its adapter groups are orders and its children are sub-orders.
		return ((PullToRefreshExpandableListView) shownList(a).getView().findViewById(R.id.prl_order_common)).getRefreshableView();
	}

	/** Order numbers the shown list holds, in order. */
	static List<String> shownOrders(OrderCommonAct a) {
		List<String> l = new ArrayList<String>();
		ExpandableListView lv = listView(a);
		// This reads from the adapter, not from views, so orders scrolled off screen still count.
		// The result is everything the app has loaded so far.
		for (int i = 0; i < lv.getExpandableListAdapter().getGroupCount(); i++) {
			l.add(((OrderInfoFromWeb) lv.getExpandableListAdapter().getGroup(i)).Order.OrderNo);
		}
		return l;
	}

	/** The backend's first page of the customer's orders of a kind, in one state (-1 all). */
	static List<String> serverOrders(String token, int type, int status) throws Exception {
		// Page 1 with 8 per page is the first page the app also shows. Comparing the result with
		// shownOrders therefore holds only while the app has loaded a single page.
		java.util.Map<String, Object> req = Shopper.map("OrderType", type, "PageIndex", 1, "PageSize", 8);
		// A status of -1 leaves OrderStatus out of the request, so the backend returns every
		// state, as the all tab does.
		if (status != -1) {
			req.put("OrderStatus", status);
		}
		List<String> l = new ArrayList<String>();
		for (JsonElement e : TestBackend.call("Order/GetOrderInfoFromWeb?token=" + token, req).getAsJsonObject("OrderPageList").getAsJsonArray("Entity")) {
			l.add(e.getAsJsonObject().getAsJsonObject("Order").get("OrderNo").getAsString());
		}
		return l;
	}

	/** Scrolls the shown list to the order and returns its sub-order row of that shop (null: the first). */
	static View row(OrderCommonAct a, String orderNo, String shop) {
		ExpandableListView lv = listView(a);
		// The order must already be listed, which is why callers wait for it before calling this.
		int g = shownOrders(a).indexOf(orderNo);
		// Selecting the group scrolls it to the top so its children get views. getChildCount below
		// covers only views that exist on screen.
		lv.setSelectedGroup(g);
		Ui.settle(100);
		for (int i = 0; i < lv.getChildCount(); i++) {
			// View index i is counted from the first visible flat position, so adding
			// getFirstVisiblePosition gives the flat position that getExpandableListPosition
			// unpacks into group and child.
			long p = lv.getExpandableListPosition(lv.getFirstVisiblePosition() + i);
			// The type check skips group header rows. With shop null the group's first child
			// matches; otherwise the row must contain the shop's text.
			if (ExpandableListView.getPackedPositionType(p) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
					&& ExpandableListView.getPackedPositionGroup(p) == g && (shop == null || Ui.find(lv.getChildAt(i), shop) != null)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row of " + shop + " in " + orderNo);
	}

	@Test
	public void myOrdersHubLeadsToEveryOrderList() throws Exception {
		TestBackend.start();
		MainActivity main = personal("13800000000", "123456", R.id.tv_personal_my_order);
		MyOrderActivity hub = Ui.next(main);
		// Each entry holds the label to tap, the screen class it must start, and the order_type
		// extra it must carry. -1 means no extra is expected, because getIntExtra returns that
		// default when the extra is absent.
		Object[][] entries = { { "网上商城订单", OrderCommonAct.class, 1 }, { "社区店订单", UserCommunityOrderActivity.class, -1 },
				{ "实体店订单", UserSpotOrderActivity.class, -1 }, { "限时抢购订单", OrderCommonAct.class, 2 }, { "金币兑换订单", OrderCommonAct.class, 3 } };
		for (Object[] e : entries) {
			Shopper.tap(hub.getWindow().getDecorView(), (String) e[0]);
			// peekNextStartedActivity reads the queued intent without removing it from the queue.
			Intent i = shadowOf(hub).peekNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
			assertEquals(e[2], i.getIntExtra("order_type", -1));
		}
		OrderCommonAct coin = Ui.next(hub);
		String token = Shopper.login("13800000000", "123456").get("token").getAsString();
		// Type 3 is the order_type of the last entry tapped, so the screen opened just above is
		// compared against the backend's type-3 orders.
		List<String> server = serverOrders(token, 3, -1);
		// The list loads asynchronously, so the comparison runs inside waitFor instead of once.
		Ui.waitFor(() -> shownOrders(coin).equals(server));
		assertTrue(Ui.texts(coin).containsAll(Arrays.asList("金币兑换订单", "全部", "待收货", "待评价")));
		// This list is expected to lack the awaiting-payment tab, while the other tab labels are
		// present.
		assertFalse(Ui.texts(coin).contains("待付款"));
		assertTrue(Ui.texts(coin).contains("订单编号：" + server.get(0)));
	}

	@Test
	public void onlineOrdersListedByState() throws Exception {
		TestBackend.start();
		MainActivity main = personal("13800000000", "123456", R.id.tv_personal_order_online);
		OrderCommonAct orders = Ui.next(main);
		String token = Shopper.login("13800000000", "123456").get("token").getAsString();
		assertTrue(Ui.texts(orders).contains("网上商城订单"));
		List<String> all = serverOrders(token, 1, -1);
		Ui.waitFor(() -> shownOrders(orders).equals(all));
		// Each row holds a tab's radio button id, the status the same tab asks the backend for,
		// and the status label expected on the first listed row of that tab.
		Object[][] tabs = { { R.id.rbtn_order_wait_pay, 0, "待付款" }, { R.id.rbtn_order_wait_take_delivery, 6, "待收货" }, { R.id.rbtn_order_wait_comment, 5, "交易成功" } };
		for (Object[] t : tabs) {
			orders.findViewById((Integer) t[0]).performClick();
			List<String> server = serverOrders(token, 1, (Integer) t[1]);
			// An empty server page would make the list comparison pass trivially, so each state
			// must have seed orders.
			assertFalse(server.isEmpty());
			Ui.waitFor(() -> shownOrders(orders).equals(server));
			View r = row(orders, server.get(0), null);
			assertEquals(t[2], ((TextView) r.findViewById(R.id.tv_order_status)).getText().toString());
		}
		// Calling the pull-up handler directly, with a null view, asks for the next page. Since
		// the tab already holds everything, the expected result is the no-more-data toast.
		shownList(orders).onPullUpToRefresh(null);
		assertEquals("已经没有数据了", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The order number is read from the same Order.OrderNo field that shownOrders reads from the
	 * app's entities, so the two can be compared directly.
	 */
	static String no(JsonObject order) {
		return order.getAsJsonObject("Order").get("OrderNo").getAsString();
	}

	static JsonObject serverOrder(String token, JsonObject order) throws Exception {
		// Fetches the order again by its OrderID, with no request body, so later checks see the
		// backend's current state and not the copy saved at ordering time.
		return TestBackend.call("Order/GetOrderItem/" + order.getAsJsonObject("Order").get("OrderID").getAsInt() + "?token=" + token, null);
	}

	@Test
	public void orderDetailShowsThePartPaidOrderAsksForWhatIsOwedAndCancels() throws Exception {
		TestBackend.start();
		JsonObject login = Shopper.login("13800000000", "123456");
		String token = login.get("token").getAsString();
		double coin = login.getAsJsonObject("Customer").get("Coin").getAsDouble();
		// The order is paid partly with coin. The rest, NotPayAmount, stays owed.
		JsonObject o = Shopper.order(login, 4, 1, "IsCoinPay", 1, "PaymentType", 2);
		double owed = o.getAsJsonObject("PaymentInfo").get("NotPayAmount").getAsDouble();
		// The detail screen below shows an order total of 43.00, so an owed amount strictly
		// between 0 and 43 proves coin covered part of the order but not all of it.
		assertTrue(owed > 0 && owed < 43);
		MainActivity main = personal("13800000000", "123456", R.id.tv_personal_order_online);
		OrderCommonAct orders = Ui.next(main);
		orders.findViewById(R.id.rbtn_order_wait_pay).performClick();
		Ui.waitFor(() -> shownOrders(orders).contains(no(o)));
		row(orders, no(o), "鲜丰生鲜旗舰店").performClick();
		UserCommonOrderDetailActivity detail = Ui.next(orders);
		assertTrue(Ui.texts(detail).toString(), Ui.texts(detail).containsAll(Arrays.asList("待付款", "订单编号:    " + no(o), "商品数量:    1件商品",
				"订单金额:    ￥43.00", "王小明  13800000000", "鲜丰生鲜旗舰店", "攀枝花芒果", "取消订单", "去付款")));

		Shopper.tap(detail.getWindow().getDecorView(), "去付款");
		UserPaymentCenterActivity pay = Ui.next(detail);
		// The expected amount is built by plain double-to-string concatenation, not two-decimal
		// formatting.
		assertTrue(Ui.texts(pay).toString(), Ui.texts(pay).contains("支付金额: ￥" + owed));
		pay.onBackPressed();
		// Brings the detail screen back to the front after the payment screen closes, so the later
		// taps act on it.
		Ui.returnTo(detail, pay);

		Shopper.tap(detail.getWindow().getDecorView(), "取消订单");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_content)).setText("买错了");
		Shopper.dialog(R.id.select_sure);
		Ui.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()) && Ui.texts(detail).contains("已取消"));
		// Status 4 is the value the backend reports after a cancel, as in the list-cancel test.
		// The coin balance must equal its value from before the order was placed.
		assertEquals(4, serverOrder(token, o).getAsJsonObject("Order").get("Status").getAsInt());
		assertEquals(coin, Shopper.login("13800000000", "123456").getAsJsonObject("Customer").get("Coin").getAsDouble(), 0.001);
	}

	@Test
	public void cancelAnUnpaidOrderFromTheList() throws Exception {
		TestBackend.start();
		// A freshly registered customer has no other orders, so this order is the only unpaid one
		// in the list.
		String phone = Shopper.register();
		JsonObject login = Shopper.login(phone, Shopper.PASSWORD);
		JsonObject o = Shopper.order(login, 4, 1, "PaymentType", 2);
		MainActivity main = personal(phone, Shopper.PASSWORD, R.id.tv_personal_order_online);
		OrderCommonAct orders = Ui.next(main);
		orders.findViewById(R.id.rbtn_order_wait_pay).performClick();
		Ui.waitFor(() -> shownOrders(orders).contains(no(o)));
		Button cancel = (Button) row(orders, no(o), "鲜丰生鲜旗舰店").findViewById(R.id.btn_order_left);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_content)).setText("不想要了");
		Shopper.dialog(R.id.select_sure);
		Ui.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful cancel the row's cancel button is disabled.
		assertFalse(cancel.isEnabled());
		JsonObject server = serverOrder(login.get("token").getAsString(), o);
		assertEquals(4, server.getAsJsonObject("Order").get("Status").getAsInt());
		// The reason typed in the dialog is stored on the first sub-order as ServiceRemark.
		assertEquals("不想要了", server.getAsJsonArray("SubOrderList").get(0).getAsJsonObject().get("ServiceRemark").getAsString());
	}

	@Test
	public void payAnUnpaidOrderFromTheListWithTheBalance() throws Exception {
		TestBackend.start();
		JsonObject login = Shopper.login("13800000000", "123456");
		String token = login.get("token").getAsString();
		JsonObject o = Shopper.order(login, 1, 1, "PaymentType", 2);
		double owed = o.getAsJsonObject("PaymentInfo").get("NotPayAmount").getAsDouble();
		double balance = OrderJobsTest.balance(Shopper.login("13800000000", "123456").getAsJsonObject("Customer"));
		MainActivity main = personal("13800000000", "123456", R.id.tv_personal_order_online);
		// Holding the controller lets the test pause and resume the list around the payment, as
		// happens when another screen covers it.
		ActivityController<OrderCommonAct> oc = Shopper.open(main);
		OrderCommonAct orders = oc.get();
		orders.findViewById(R.id.rbtn_order_wait_pay).performClick();
		Ui.waitFor(() -> shownOrders(orders).contains(no(o)));
		Button go = (Button) row(orders, no(o), "鲜丰生鲜旗舰店").findViewById(R.id.btn_order_right);
		assertEquals("去支付", go.getText().toString());
		go.performClick();
		oc.pause();
		UserPaymentCenterActivity pay = Ui.next(orders);
		assertTrue(Ui.texts(pay).contains("订单编号: " + no(o)) && Ui.texts(pay).contains("支付金额: ￥" + owed));
		pay.findViewById(R.id.confirm).performClick();
		// The confirmation dialog shows the owed amount with two decimals, while the payment
		// screen shows the raw double.
		assertEquals("余额支付:" + String.format("%.2f", owed), Shopper.dialogText(R.id.tip_dialog_content));
		Shopper.dialog(R.id.select_sure);
		Ui.waitFor(() -> "支付成功".equals(Shopper.dialogText(R.id.tip_dialog_content)));
		Shopper.dialog(R.id.tip_sure);
		assertTrue(pay.isFinishing());
		// The payment screen finishes with result code 1 after success.
		assertEquals(1, shadowOf(pay).getResultCode());
		oc.resume();
		// Once the list is resumed it is expected to drop the paid order from the awaiting-payment
		// tab.
		Ui.waitFor(() -> !shownOrders(orders).contains(no(o)));

		assertEquals(1, serverOrder(token, o).getAsJsonObject("Order").get("Status").getAsInt());
		// The balance must fall by exactly the owed amount, within 0.001.
		assertEquals(balance - owed, OrderJobsTest.balance(Shopper.login("13800000000", "123456").getAsJsonObject("Customer")), 0.001);
	}

	@Test
	public void confirmReceiptFailsWithAStaleTokenThenSucceedsFromTheList() throws Exception {
		TestBackend.start();
		JsonObject login = Shopper.login("13800000000", "123456");
		String token = login.get("token").getAsString();
		// The order is paid when placed, so it shows in the awaiting-delivery tab.
		JsonObject o = Shopper.order(login, 1, 1, "PaymentTypeFromAmount", 1);
		MainActivity main = personal("13800000000", "123456", R.id.tv_personal_order_online);
		OrderCommonAct orders = Ui.next(main);
		orders.findViewById(R.id.rbtn_order_wait_take_delivery).performClick();
		Ui.waitFor(() -> shownOrders(orders).contains(no(o)));

		// The app's token lives in ACache. It is swapped for a value the backend rejects so the
		// confirm fails, and the good token is put back afterwards so the second attempt can
		// succeed.
		String good = ACache.get(main).getAsString("token");
		ACache.get(main).put("token", "expired");
		row(orders, no(o), "鲜丰生鲜旗舰店").performClick();
		UserCommonOrderDetailActivity detail = Ui.next(orders);
		Shopper.tap(detail.getWindow().getDecorView(), "确认收货");
		assertEquals("是否确认收货?", Shopper.dialogText(R.id.tip_dialog_content));
		Shopper.dialog(R.id.select_sure);
		Ui.waitFor(() -> "网络异常,请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
		ACache.get(main).put("token", good);

		// The retry goes through the list row's right button, whose dialog text differs from the
		// detail screen's.
		View r = row(orders, no(o), "鲜丰生鲜旗舰店");
		Button take = (Button) r.findViewById(R.id.btn_order_right);
		assertEquals("确认收货", take.getText().toString());
		take.performClick();
		assertEquals("是否确认取货?", Shopper.dialogText(R.id.tip_dialog_content));
		Shopper.dialog(R.id.select_sure);
		Ui.waitFor(() -> "交易成功".equals(((TextView) row(orders, no(o), "鲜丰生鲜旗舰店").findViewById(R.id.tv_order_status)).getText().toString()));
		// After confirming receipt the backend reports status 3.
		assertEquals(3, serverOrder(token, o).getAsJsonObject("Order").get("Status").getAsInt());
	}

	@Test
	public void cancelFailsWhenTheOrderWasCancelledElsewhere() throws Exception {
		TestBackend.start();
		String phone = Shopper.register();
		JsonObject login = Shopper.login(phone, Shopper.PASSWORD);
		JsonObject o = Shopper.order(login, 4, 1, "PaymentType", 2);
		MainActivity main = personal(phone, Shopper.PASSWORD, R.id.tv_personal_order_online);
		OrderCommonAct orders = Ui.next(main);
		Ui.waitFor(() -> shownOrders(orders).contains(no(o)));
		// Cancelling through the backend behind the app's back leaves the list showing a stale
		// cancel button, so the app's own cancel must then fail.
		TestBackend.call("Order/CancelOrder?token=" + login.get("token").getAsString(), Shopper.map("OrderID", o.getAsJsonObject("Order").get("OrderID")));
		row(orders, no(o), "鲜丰生鲜旗舰店").findViewById(R.id.btn_order_left).performClick();
		Shopper.dialog(R.id.select_sure);
		Ui.waitFor(() -> "取消失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void paymentCenterStartsWithAlipayWhenTheBalanceIsShortAndGreysConfirmWithoutIt() throws Exception {
		TestBackend.start();
		JsonObject login = Shopper.login("13800000000", "123456"), me = login.getAsJsonObject("Customer");
		double balance = OrderJobsTest.balance(me);
		// owed a little more than the balance, less than balance and coin together
		JsonObject o = Shopper.order(login, 1, (int) ((balance + me.get("Coupons").getAsDouble()) / 29.9) + 1, "PaymentType", 2);
		double owed = o.getAsJsonObject("PaymentInfo").get("NotPayAmount").getAsDouble();
		// This checks the premise of the test: the balance alone falls short, but balance plus
		// coin covers the order.
		assertTrue(owed > balance && owed <= balance + me.get("Coin").getAsDouble());
		MainActivity main = personal("13800000000", "123456", R.id.tv_personal_order_online);
		OrderCommonAct orders = Ui.next(main);
		orders.findViewById(R.id.rbtn_order_wait_pay).performClick();
		Ui.waitFor(() -> shownOrders(orders).contains(no(o)));
		row(orders, no(o), "鲜丰生鲜旗舰店").findViewById(R.id.btn_order_right).performClick();
		UserPaymentCenterActivity pay = Ui.next(orders);
		pay.findViewById(R.id.confirm).performClick();
		// The expected split pays Amount plus Vouchers from the balance, printed unformatted, and
		// the remainder through Alipay, printed with two decimals.
		assertEquals("余额支付:" + (me.get("Amount").getAsDouble() + me.get("Vouchers").getAsDouble()) + ";支付宝支付:" + String.format("%.2f", owed - balance),
				Shopper.dialogText(R.id.tip_dialog_content));
		Shopper.dialog(R.id.select_cancel);
		pay.findViewById(R.id.ly_AliPay).performClick();
		// After the Alipay option is tapped, the confirm button is expected to stop being
		// clickable.
		assertFalse(pay.findViewById(R.id.confirm).isClickable());
		// The order is cancelled through the backend so it does not stay unpaid on the shared seed
		// account.
		TestBackend.call("Order/CancelOrder?token=" + login.get("token").getAsString(), Shopper.map("OrderID", o.getAsJsonObject("Order").get("OrderID")));
	}
}
