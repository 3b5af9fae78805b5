/*
 * Robolectric tests cover nearby orders for customer 13800000000: placing one through the shop and
 * order screens, acting on orders in the community order list, and cancelling, refunding and
 * reviewing from the detail screen. Most tests first create an order of their own through the
 * backend with order() or received(). They then drive the UI and confirm the outcome by reading
 * that order back with detail() or newest(). The @Before sets a location before the backend and
 * MainActivity start, waits for the category cache, logs in through the UI and keeps a backend
 * token for direct calls. The @After clears the location properties.
 */
package com.ralritec;

import static com.ralritec.NearbyJobsTest.addToBasket;
import static com.ralritec.NearbyJobsTest.backendLogin;
import static com.ralritec.NearbyJobsTest.basket;
import static com.ralritec.NearbyJobsTest.dialog;
import static com.ralritec.NearbyJobsTest.nearby;
import static com.ralritec.NearbyJobsTest.popup;
import static com.ralritec.NearbyJobsTest.tap;
import static com.ralritec.NearbyJobsTest.toast;
import static com.ralritec.NearbyJobsTest.type;
import static com.ralritec.Shopper.map;
import static com.ralritec.Ui.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cailongwang.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralritec.activity.SrCommentActivity;
import com.ralritec.activity.SrOrderActivity;
import com.ralritec.activity.SrOrderDetailActivity;
import com.ralritec.activity.SrRefundActivity;
import com.ralritec.activity.SrShopActivity;
import com.ralritec.activity.SrSwitchAddrActivity;
import com.ralritec.activity.UserCommunityOrderActivity;
import com.ralritec.activity.UserPaymentCenterActivity;
import com.ralritec.entity.sr.NearbyOrder;
import com.ralritec.util.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A nearby order, the community orders, details, refund and review; customer 13800000000 (balance, address at 玉林南路8号). */
@RunWith(RobolectricTestRunner.class)
public class NearbyOrderJobsTest {
	ActivityController<MainActivity> c;
	/**
	 * Backend token of 13800000000, used by every direct backend call in this class.
	 */
	String token;

	@Before
	public void loggedInAtYulin() throws Exception {
		NearbyJobsTest.locate(30.63, 104.059);
		TestBackend.start();
		c = Robolectric.buildActivity(MainActivity.class).setup();
		// Login waits until the app has cached the top nearby category list.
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
		// A page of size 1 yields the single newest order, which callers take to be the one just
		// placed.
		return TestBackend.call("Order/GetNearbyOrderPageList?token=" + token, map("PageIndex", 1, "PageSize", 1)).getAsJsonObject("OrderPageList")
				.getAsJsonArray("Entity").get(0).getAsJsonObject();
	}

	JsonObject detail(int orderId) throws Exception {
		return TestBackend.call("Order/GetNearbyOrderDetail?token=" + token, map("OrderID", orderId)).getAsJsonObject("NearbyOrderDetail");
	}

	static double balance() throws Exception {
		JsonObject me = backendLogin("13800000000").getAsJsonObject("Customer");
		// Amount plus Vouchers; a balance payment must lower this sum by the order amount.
		return me.get("Amount").getAsDouble() + me.get("Vouchers").getAsDouble();
	}

	static int id(JsonObject order) {
		return order.getAsJsonObject("Order").get("OrderID").getAsInt();
	}

	static int status(JsonObject order) {
		// Status of the first sub-order only. The tests expect 1 after a balance-paid order, 3
		// after receipt, 4 after an unpaid order is cancelled, 10 for one in delivery, and 90
		// after a paid order's cancel or a full refund.
		return order.getAsJsonArray("SubOrderList").get(0).getAsJsonObject().get("Status").getAsInt();
	}

	/** An order of its own at 玉林便利店 (3 x 可口可乐 600ml), placed through the backend: paid from the balance, or left to pay. */
	JsonObject order(boolean paid) throws Exception {
		return order(paid, 0);
	}

	/** As order(paid), with that many 农夫山泉 550ml besides. */
	JsonObject order(boolean paid, int water) throws Exception {
		// Three units of product 150, standard 2, plus optional water of product 151, standard 3.
		// IsAmountPay 1 pays from the balance; 0 leaves the order unpaid.
		JsonArray cart = new JsonArray();
		JsonObject line = new JsonObject();
		line.addProperty("ProductID", 150);
		line.addProperty("NearbyProductStandardID", 2);
		line.addProperty("Quantity", 3);
		cart.add(line);
		if (water > 0) {
			JsonObject more = new JsonObject();
			more.addProperty("ProductID", 151);
			more.addProperty("NearbyProductStandardID", 3);
			more.addProperty("Quantity", water);
			cart.add(more);
		}
		TestBackend.call("Order/InsertNearbyOrder?token=" + token, map("CustomerAddressID", 2, "OrderAmount", 19.5, "IsAmountPay", paid ? 1 : 0,
				"OtherPayType", 2, "DeliveryTime", "08:00-12:00", "DeliveryMode", 2, "ShopCartList", cart));
		return newest();
	}

	/** A paid order of its own that the customer then received: its items can be reviewed or refunded. */
	JsonObject received() throws Exception {
		return received(0);
	}

	JsonObject received(int water) throws Exception {
		JsonObject o = order(true, water);
		// Confirming delivery of the first sub-order makes the order one the customer has
		// received.
		TestBackend.call("Order/ConfirmTakeDelivery?token=" + token,
				map("SubOrderID", o.getAsJsonArray("SubOrderList").get(0).getAsJsonObject().get("SubOrderID").getAsInt()));
		return o;
	}

	/** Personal centre → 联盟店铺: the community orders, newest first. */
	UserCommunityOrderActivity orders() {
		// Clicks the 联盟店铺 row in the personal centre; the list counts as ready once btn1 exists.
		tap(c.get().findViewById(R.id.tv_personal_order_community).getRootView(), "联盟店铺");
		UserCommunityOrderActivity list = Ui.next(c.get());
		Ui.waitFor(() -> list.findViewById(R.id.btn1) != null);
		return list;
	}

	/** The list row of the order, scrolled into view. */
	static View row(UserCommunityOrderActivity list, int orderId) {
		// Waits until the order is loaded into the list, scrolls to it, and returns its child.
		// getChildAt needs the offset from the first visible position; for example, position 12
		// with 10 first visible is child 2.
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView();
		Ui.waitFor(() -> position(lv, orderId) >= 0);
		lv.setSelection(position(lv, orderId));
		Ui.settle(100);
		return lv.getChildAt(position(lv, orderId) - lv.getFirstVisiblePosition());
	}

	static int position(ListView lv, int orderId) {
		// A linear scan that skips items that are not orders. -1 means the order has not been
		// loaded yet.
		for (int i = 0; i < lv.getCount(); i++) {
			if (lv.getItemAtPosition(i) instanceof NearbyOrder && ((NearbyOrder) lv.getItemAtPosition(i)).Order.OrderID == orderId) {
				return i;
			}
		}
		return -1;
	}

	/** The order's details, from its row in the community orders. */
	SrOrderDetailActivity details(JsonObject order) {
		UserCommunityOrderActivity list = orders();
		// Tapping the shop name in the row opens the details, which are ready once product_list
		// exists.
		tap(row(list, id(order)), "玉林便利店");
		SrOrderDetailActivity d = Ui.next(list);
		Ui.waitFor(() -> d.findViewById(R.id.product_list) != null);
		return d;
	}

	static void sure() {
		// Toasts are reset first, so any toast awaited afterwards can only come from this
		// confirmation.
		ShadowToast.reset();
		dialog().findViewById(R.id.select_sure).performClick();
	}

	@Test
	public void placeANearbyOrderForLockerPickupPaidFromTheBalance() throws Exception {
		SrShopActivity shop = NearbyJobsTest.shop(nearby(c), "玉林便利店");
		Ui.waitFor(() -> find(shop.getWindow().getDecorView(), "可口可乐") != null);
		addToBasket(shop.getWindow().getDecorView(), "可口可乐", "600ml", 2);
		tap(shop, "去结算");
		SrOrderActivity o = Ui.next(shop);
		Ui.waitFor(() -> Ui.texts(o).containsAll(List.of("共3件商品", "订单金额", "￥3.00", "￥19.50", "08:00-12:00")));
		assertTrue(Ui.texts(o).contains("+ 添加收货地址"));

		// With no address chosen, the order screen offers to add one. Picking the saved address
		// and returning shows its recipient.
		tap(o, "+ 添加收货地址");
		SrSwitchAddrActivity s = Ui.next(o);
		Ui.waitFor(() -> Ui.texts(s).contains("成都市武侯区玉林南路8号"));
		tap(s, "成都市武侯区玉林南路8号");
		Ui.returnTo(o, s);
		assertTrue(Ui.texts(o).contains("王小明"));

		// Choosing a locker in the delivery dialog relabels the delivery mode with that locker's
		// name.
		tap(o, "配送方式");
		Ui.waitFor(() -> find(dialog(), "玉林小区1号柜") != null);
		tap(dialog(), "玉林小区1号柜");
		assertEquals("智能菜箱自提(玉林小区1号柜)", ((TextView) o.findViewById(R.id.disp_way)).getText().toString());
		type(o, R.id.leave_word, "放到柜子里");
		// The balance is read just before submitting, so the drop checked at the end is this
		// order's 19.50 alone.
		double before = balance();
		tap(o, "提交订单");
		assertEquals("￥19.50", ((TextView) dialog().findViewById(R.id.money)).getText().toString());
		// Confirming the amount dialog pays. On success the basket is empty, and the next
		// confirmation opens the community orders.
		dialog().findViewById(R.id.tip_sure).performClick();
		Ui.waitFor(() -> find(dialog(), "支付成功") != null);
		assertTrue(basket(o).list.isEmpty());
		dialog().findViewById(R.id.tip_sure).performClick();
		assertTrue(Ui.next(o) instanceof UserCommunityOrderActivity);

		JsonObject placed = newest(), sub = placed.getAsJsonArray("SubOrderList").get(0).getAsJsonObject();
		assertEquals(1, status(placed));
		// Locker pickup is stored as DeliveryMode 1, with the note as Remark and the whole 19.5
		// taken as VoucherPay.
		assertEquals(1, sub.get("DeliveryMode").getAsInt());
		assertEquals("放到柜子里", sub.get("Remark").getAsString());
		assertEquals(19.5, placed.getAsJsonObject("PaymentInfo").get("VoucherPay").getAsDouble(), 1e-9);
		assertEquals(before - 19.5, balance(), 1e-9);
	}
	@Test
	public void actOnCommunityOrdersFromTheirList() throws Exception {
		JsonObject unpaid = order(false), paid = order(true);
		JsonObject delivering = null;
		// Picks an existing order in delivery: the query uses OrderStatus 6, and an order is kept
		// only if its sub-order status is 10. The last match wins.
		for (com.google.gson.JsonElement e : TestBackend.call("Order/GetNearbyOrderPageList?token=" + token, map("PageIndex", 1, "PageSize", 50,
				"OrderStatus", 6)).getAsJsonObject("OrderPageList").getAsJsonArray("Entity")) {
			if (status(e.getAsJsonObject()) == 10) {
				delivering = e.getAsJsonObject();
			}
		}
		// Touch mode is on, so the list is scrolled as a user would scroll it.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);// a user scrolls the list by touch
		UserCommunityOrderActivity list = orders();

		View r = row(list, id(unpaid));
		assertEquals("未支付", ((TextView) r.findViewById(R.id.order_status)).getText().toString());
		// 付款 on an unpaid row opens the payment centre.
		tap(r, "付款");
		assertTrue(Ui.next(list) instanceof UserPaymentCenterActivity);
		tap(r, "取消订单");
		assertNotNull(find(dialog(), "你确认取消该订单?"));
		sure();
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.order_list)).getRefreshableView();
		lv.scrollListBy(r.getBottom() + 1);// the list scrolls on before the answer, and the row's view takes another order
		Ui.waitFor(() -> "取消成功".equals(toast()));
		assertEquals(4, status(detail(id(unpaid))));
		// After the scroll, every visible order row must open the details of the order it now
		// shows, not the one the cancelled row held.
		for (int i = 0; i < lv.getChildCount(); i++) {
			Object shown = lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
			if (shown instanceof NearbyOrder) {
				lv.getChildAt(i).performClick();
				assertEquals(((NearbyOrder) shown).Order.OrderID, shadowOf(list).getNextStartedActivity().getIntExtra("OrderID", 0));
			}
		}

		// Cancelling a paid order is a request: it is answered with 提交成功, and the status moves to
		// 90 rather than 4.
		tap(row(list, id(paid)), "取消");
		sure();
		Ui.waitFor(() -> "提交成功".equals(toast()));
		assertEquals(90, status(detail(id(paid))));

		// The delivering order sits under 待收货. Confirming receipt sets it to 3, and 还买这家 then
		// opens its shop, id 193.
		tap(list, "待收货");
		tap(row(list, id(delivering)), "确认收货");
		assertNotNull(find(dialog(), "你确认收货?"));
		sure();
		Ui.waitFor(() -> "提交成功".equals(toast()));
		assertEquals(3, status(detail(id(delivering))));
		tap(row(list, id(delivering)), "还买这家");
		assertEquals(193, Ui.<SrShopActivity>next(list).getIntent().getIntExtra("ShopID", 0));
	}

	@Test
	public void seeANearbyOrdersDetailsAndCancelIt() throws Exception {
		JsonObject unpaid = order(false);
		SrOrderDetailActivity d = details(unpaid);
		String no = unpaid.getAsJsonArray("SubOrderList").get(0).getAsJsonObject().get("OrderNo").getAsString();
		// For an unpaid order the details show the status, shop, item with quantity, order number,
		// recipient, and both 去支付 and 取消订单.
		Ui.waitFor(() -> Ui.texts(d).containsAll(List.of("订单状态:未支付", "玉林便利店", "13811110193", "可口可乐(600ml)", "* 3", no, "王小明", "去支付", "取消订单")));
		assertTrue(((TextView) d.findViewById(R.id.all1)).getText().toString().startsWith("预付总价: ￥19.50"));
		tap(d, "去支付");
		// 去支付 passes the order amount as NeedCost; 进店 > opens the shop.
		assertEquals(19.5, Ui.<UserPaymentCenterActivity>next(d).getIntent().getDoubleExtra("NeedCost", 0), 1e-9);
		tap(d, "进店 >");
		assertEquals(193, Ui.<SrShopActivity>next(d).getIntent().getIntExtra("ShopID", 0));
		tap(d, "取消订单");
		sure();
		// After cancelling, the screen shows 交易关闭 and the server status becomes 4.
		Ui.waitFor(() -> Ui.texts(d).contains("订单状态:交易关闭"));
		assertEquals(4, status(detail(id(unpaid))));
	}

	@Test
	public void applyForARefundOfReceivedItems() throws Exception {
		JsonObject done = received();
		SrOrderDetailActivity d = details(done);
		Ui.waitFor(() -> Ui.texts(d).contains("订单状态:交易完成"));
		// An item must be selected before 申请退款.
		tap(d, "可口可乐(600ml)");
		tap(d, "申请退款");
		SrRefundActivity r = Ui.next(d);
		assertTrue(Ui.texts(r).contains("可退金额: ￥16.50"));
		tap(r, "退款原因");
		// Confirming the reason picker as it opens selects 未收到商品.
		popup().findViewById(R.id.confirm).performClick();
		assertEquals("未收到商品", ((TextView) r.findViewById(R.id.tx_reportType)).getText().toString());
		type(r, R.id.content, "一直没送到");
		tap(r, "提交");
		Ui.waitFor(() -> r.isFinishing());
		assertEquals("提交成功", toast());
		JsonObject after = detail(id(done));
		assertEquals(90, status(after));
		// The reason and the typed text are stored joined by a colon.
		assertEquals("未收到商品:一直没送到", after.getAsJsonArray("SubOrderList").get(0).getAsJsonObject().get("ServiceRemark").getAsString());
		Ui.returnTo(d, r);
		Ui.waitFor(() -> Ui.texts(d).contains("订单状态:退款中"));
	}

	@Test
	public void refundOfSomeItemsMarksThemAndKeepsTheOrder() throws Exception {
		JsonObject done = received(1);
		SrOrderDetailActivity d = details(done);
		Ui.waitFor(() -> Ui.texts(d).contains("订单状态:交易完成"));
		// Only the water is chosen for the refund.
		tap(d, "农夫山泉(550ml)");
		tap(d, "申请退款");
		SrRefundActivity r = Ui.next(d);
		assertTrue(Ui.texts(r).contains("可退金额: ￥2.00"));
		tap(r, "退款原因");
		popup().findViewById(R.id.confirm).performClick();
		tap(r, "提交");
		Ui.waitFor(() -> r.isFinishing());
		// Refunding part of the order leaves the status at 3, and the details mark the item 已申请退款.
		assertEquals(3, status(detail(id(done))));
		Ui.returnTo(d, r);
		Ui.waitFor(() -> Ui.texts(d).containsAll(List.of("订单状态:交易完成", "已申请退款")));
	}

	@Test
	public void reviewAReceivedNearbyProduct() throws Exception {
		JsonObject done = received();
		SrOrderDetailActivity d = details(done);
		Ui.waitFor(() -> Ui.texts(d).contains("评价"));
		tap(d, "评价");
		SrCommentActivity cm = Ui.next(d);
		assertTrue(Ui.texts(cm).contains("可口可乐"));
		((RatingBar) cm.findViewById(R.id.level)).setRating(4);
		// nanoTime makes the text unique, so the newest comment matched must be this test's.
		String text = "冰镇的可乐很好喝 " + System.nanoTime();
		type(cm, R.id.content, text);
		tap(cm, "提交评价");
		Ui.waitFor(() -> cm.isFinishing());
		assertEquals("提交成功", toast());
		JsonObject newest = TestBackend.call("Nearby/GetShopCommentPageList", map("NearbyProductID", 150, "PageIndex", 1, "PageSize", 1))
				.getAsJsonObject("ShopCommentPageList").getAsJsonArray("Entity").get(0).getAsJsonObject();
		assertEquals(text, newest.get("Content").getAsString());
		assertEquals(4, newest.get("Star").getAsInt());
		Ui.returnTo(d, cm);
		Ui.waitFor(() -> Ui.texts(d).contains("已评价"));
	}

	@Test
	public void refundAndReviewChecks() throws Exception {
		JsonObject done = received();
		SrOrderDetailActivity d = details(done);
		Ui.waitFor(() -> Ui.texts(d).contains("评价"));
		tap(d, "可口可乐(600ml)");
		tap(d, "申请退款");
		SrRefundActivity r = Ui.next(d);
		// Submitting without a reason is refused with a toast.
		tap(r, "提交");
		assertEquals("请选择退款类型", toast());

		tap(d, "评价");
		SrCommentActivity cm = Ui.next(d);
		tap(cm, "提交评价");
		assertEquals("评论内容不能为空!", toast());
		// 101 copies of 好, one more than the 100-character limit.
		type(cm, R.id.content, new String(new char[101]).replace('\0', '好'));
		tap(cm, "提交评价");
		assertEquals("请输入100字以内!", toast());
		// Neither refused action changed the order's status.
		assertEquals(3, status(detail(id(done))));
	}
}
