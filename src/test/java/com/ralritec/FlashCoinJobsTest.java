/*
 * Robolectric tests that drive MainActivity from its home tiles into the flash sale (限时抢购) and
 * coin shop (金币商城) screens, then check what the screens show against the backend reached through
 * TestBackend.call. Every test begins with main(), which starts the backend before the activity is
 * built, so the screen's first requests reach it. The helpers tile, open and row navigate by
 * finding the view that shows a text, climbing to the row an AdapterView holds, clicking it and
 * taking the activity it starts. The purchase tests read the customer and their orders from the
 * backend before and after buying, so a balance, coin or order-count change can be asserted as a
 * difference. Each of those tests logs in before that first read, because the order query needs
 * the login's token.
 */
package com.ralritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.cailongwang.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralritec.activity.AboutShowImageActivity;
import com.ralritec.activity.CommonProductDetail2Activity;
import com.ralritec.activity.GroupBuyingOrderActvity;
import com.ralritec.activity.GroupBuyingProductDetail2Activity;
import com.ralritec.activity.LoginActivity;
import com.ralritec.activity.OrderCommonAct;
import com.ralritec.activity.PointProductDetail2Activity;
import com.ralritec.activity.PointProductGuideActivity;
import com.ralritec.activity.PointProductOrderActvity;
import com.ralritec.activity.ShopHomeActivity;
import com.ralritec.fragment.ProductDetailAfterServiceFragemt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.stream.Collectors;

/** Flash sale and coin shop, from the home tiles 限时抢购 and 金币商城. */
@RunWith(RobolectricTestRunner.class)
public class FlashCoinJobsTest {

	@Test
	public void flashSaleTileListsTheSales() throws Exception {
		// tile waits for the label on the home screen, clicks its grid item and returns the
		// activity it starts, here the sale list.
		Activity list = tile(main().get(), "限时抢购");
		// The same list the screen asks for: page 1 of ten products of ProductType 3 with Status
		// 2.
		JsonArray sales = flashSales();
		assertTrue(sales.size() >= 3);
		for (JsonElement p : sales) {
			// Each name is polled rather than checked once, because rows can appear after the
			// activity has been returned.
			Ui.waitFor(() -> Ui.texts(list).contains(p.getAsJsonObject().get("ProductName").getAsString()));
		}
		// shows compares whole texts, so the leading space in " ￥88.00" is part of the rendered
		// text; texts() has already turned no-break spaces into plain ones.
		shows(list, " ￥88.00", "6.9折");
		// the ended sale is marked, the running ones are not
		assertEquals(1, texts(list).stream().filter("已结束"::equals).count());
		// The default 0 makes a missing ProductID extra fail the comparison instead of throwing.
		assertEquals(12, open(list, "智利车厘子").getIntent().getIntExtra("ProductID", 0));
	}

	@Test
	public void flashSaleDetailCountsDownAndTakesAQuantity() throws Exception {
		GroupBuyingProductDetail2Activity d = flash(main().get(), "智利车厘子");
		shows(d, "￥88.00", "￥128.00", "每人限购:2份", "立即抢购");
		String clock = ((TextView) d.findViewById(R.id.product_level_date)).getText().toString();
		// Two-digit hours, minutes and seconds after a six- or seven-day count, e.g.
		// "6天23时59分07秒"; the clock text itself is the failure message.
		assertTrue(clock, clock.matches("[67]天\\d\\d时\\d\\d分\\d\\d秒"));
		d.findViewById(R.id.editor_add).performClick();
		// The quantity starts at 1, so one tap on add gives 2.
		assertEquals("2", num(d));
		View shop = find(d, "进入店铺");
		// The 进入店铺 label may not carry the listener itself, so the loop climbs to the nearest
		// ancestor that has one.
		while (!shop.hasOnClickListeners()) {
			shop = (View) shop.getParent();
		}
		shop.performClick();
		Intent home = shadowOf(d).getNextStartedActivity();
		assertEquals(ShopHomeActivity.class.getName(), home.getComponent().getClassName());
		// The default 0 makes a missing ShopID extra fail instead of passing silently.
		assertEquals(1, home.getIntExtra("ShopID", 0));
	}

	@Test
	public void flashSaleQuantityAndEndChecks() throws Exception {
		MainActivity main = main().get();
		GroupBuyingProductDetail2Activity d = flash(main, "智利车厘子");
		// Minus at quantity 1 is refused with a toast and the quantity stays 1.
		d.findViewById(R.id.editor_sub).performClick();
		assertEquals("亲,不能再少了", ShadowToast.getTextOfLatestToast());
		assertEquals("1", num(d));
		d.findViewById(R.id.editor_add).performClick();
		d.findViewById(R.id.editor_add).performClick();
		// The limit shown is 2 per person: the first add reaches 2 and the second is refused.
		assertEquals("亲,不能再多了", ShadowToast.getTextOfLatestToast());
		assertEquals("2", num(d));
		// logged out, the buy button asks for a login
		d.findViewById(R.id.product_detail_place_order).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		// 金枕榴莲 is the sale counted as ended above; its button says so and stops taking clicks.
		GroupBuyingProductDetail2Activity ended = flash(main, "金枕榴莲");
		TextView buy = ended.findViewById(R.id.product_detail_place_order);
		assertEquals("抢购结束", buy.getText().toString());
		assertFalse(buy.isClickable());
	}

	@Test
	public void flashSaleOrderPaidFromTheBalance() throws Exception {
		ActivityController<MainActivity> c = main();
		Ui.login(c, "13800000000", "123456");
		// Read before the purchase so that the balance and order count can be compared afterwards.
		JsonObject before = customer("13800000000", "123456");
		// Type 2 is the flash sale order list.
		int orders = orders(before, 2).size();
		// Selects the home tab again so that the tiles are on screen after the login.
		c.get().findViewById(R.id.main_tab_home).performClick();
		GroupBuyingProductDetail2Activity d = flash(c.get(), "智利车厘子");
		d.findViewById(R.id.editor_add).performClick();
		d.findViewById(R.id.product_detail_place_order).performClick();
		GroupBuyingOrderActvity order = Ui.next(d);
		// 2 × ￥88.00 = ￥176.00, and the address block shows the customer's saved consignee.
		shows(order, "数量:  2份", "合计:  ￥176.00", "收  货  人:  王小明");
		((EditText) order.findViewById(R.id.message)).setText("放门口");
		order.findViewById(R.id.confirm).performClick();
		// dialog waits until the newest dialog shows this exact message; here the whole 176.00 is
		// taken from the balance.
		Dialog detail = dialog("余额支付:176.00");
		assertEquals("支付明细", text(detail, R.id.select_dialog_title));
		detail.findViewById(R.id.select_sure).performClick();
		// Confirming the success tip opens the customer's order list.
		dialog("支付成功").findViewById(R.id.tip_sure).performClick();
		OrderCommonAct mine = Ui.next(order);

		JsonObject after = customer("13800000000", "123456");
		// balance adds Amount and Vouchers, so the check holds whichever of the two paid the 176.
		assertEquals(balance(before) - 176, balance(after), 0.001);
		JsonArray list = orders(after, 2);
		assertEquals(orders + 1, list.size());
		// orders lists newest first, so index 0 is the order just placed.
		JsonObject sub = list.get(0).getAsJsonObject().getAsJsonArray("SubOrderList").get(0).getAsJsonObject();
		assertEquals("放门口", sub.get("Remark").getAsString());
		JsonObject item = sub.getAsJsonArray("OrderItemList").get(0).getAsJsonObject();
		assertEquals(12, item.get("ProductID").getAsInt());
		assertEquals(2, item.get("Quantity").getAsInt());
		// Status 1 marks the paid order; the Alipay test below expects 0 for an unpaid one.
		assertEquals(1, list.get(0).getAsJsonObject().getAsJsonObject("Order").get("Status").getAsInt());
		String no = list.get(0).getAsJsonObject().getAsJsonObject("Order").get("OrderNo").getAsString();
		// The order number is read from the backend and must then appear on the order screen.
		Ui.waitFor(() -> texts(mine).containsAll(Arrays.asList("限时抢购订单", "订单编号：" + no, "金额：￥176.00")));
	}

	@Test
	public void flashSaleOrderByAlipayStaysUnpaid() throws Exception {
		// A newly registered customer, so the list of their orders holds only what this test
		// places.
		String phone = Shopper.register("abc123", true);
		ActivityController<MainActivity> c = main();
		Ui.login(c, phone, "abc123");
		c.get().findViewById(R.id.main_tab_home).performClick();
		GroupBuyingProductDetail2Activity d = flash(c.get(), "阳澄湖大闸蟹");
		d.findViewById(R.id.product_detail_place_order).performClick();
		GroupBuyingOrderActvity order = Ui.next(d);
		order.findViewById(R.id.confirm).performClick();
		// The Alipay dialog carries the full ￥139.00.
		dialog("支付宝支付:139.00").findViewById(R.id.select_sure).performClick();
		Dialog failed = dialog("是否完成支付？");
		assertEquals("遇到问题", text(failed, R.id.select_cancel));
		assertEquals("完成", text(failed, R.id.select_sure));
		// Choosing 遇到问题 instead of 完成 leads to the dial prompt for the service line.
		failed.findViewById(R.id.select_cancel).performClick();
		dialog("客服电话：4000123456\r\n是否拨打?").findViewById(R.id.select_sure).performClick();
		Intent dial = shadowOf(order).getNextStartedActivity();
		// The dial intent only fills in the number; the call itself is not started.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000123456", dial.getDataString());

		JsonObject o = orders(customer(phone, "abc123"), 2).get(0).getAsJsonObject();
		// Status 0 and the whole 139 still unpaid show that the unanswered Alipay payment recorded
		// nothing.
		assertEquals(0, o.getAsJsonObject("Order").get("Status").getAsInt());
		assertEquals(139, o.getAsJsonObject("PaymentInfo").get("NotPayAmount").getAsDouble(), 0.001);
	}

	@Test
	public void coinShopTileListsItsFourTabs() throws Exception {
		ActivityController<MainActivity> c = main();
		Activity list = tile(c.get(), "金币商城");
		// the first visit shows the guide, and back leaves it; later visits do not
		PointProductGuideActivity guide = Ui.next(list);
		shows(guide, "金币兑换指南");
		find(guide, "返回").performClick();
		assertTrue(guide.isFinishing());
		// tile returns the new list; the list starting no activity of its own shows the guide
		// stayed away on the second visit.
		assertNull(shadowOf(tile(c.get(), "金币商城")).getNextStartedActivity());
		// The default exchange tab lists the cup at its coin price; the rice cooker belongs to the
		// review tab.
		Ui.waitFor(() -> Ui.texts(list).containsAll(Arrays.asList("不锈钢保温杯", "800.00金币", "立即参与")));
		assertFalse(Ui.texts(list).contains("智能电饭煲"));
		list.findViewById(R.id.product_comment).performClick();
		// Both checks together prove the tab swapped the rows instead of adding to them.
		Ui.waitFor(() -> Ui.texts(list).contains("智能电饭煲") && !Ui.texts(list).contains("不锈钢保温杯"));
		list.findViewById(R.id.product_no_award).performClick();
		Ui.waitFor(() -> Ui.texts(list).containsAll(Arrays.asList("坚果礼盒", "未授牌")));
		list.findViewById(R.id.product_already_award).performClick();
		Ui.waitFor(() -> Ui.texts(list).containsAll(Arrays.asList("特级橄榄油", "金牌", "去购买")));
		// An awarded product opens the ordinary product detail, not the coin one.
		row(list, "特级橄榄油").performClick();
		assertEquals(CommonProductDetail2Activity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		list.findViewById(R.id.product_exchange).performClick();
		Ui.waitFor(() -> Ui.texts(list).contains("不锈钢保温杯"));
		// Back on the exchange tab, a row opens the coin product detail.
		assertTrue(open(list, "不锈钢保温杯") instanceof PointProductDetail2Activity);
		find(list, "金币规则").performClick();
		AboutShowImageActivity rules = Ui.next(list);
		shows(rules, "金币规则");
	}

	@Test
	public void coinProductDetailShowsItsCoinPrice() throws Exception {
		PointProductDetail2Activity d = coin(main().get(), "不锈钢保温杯");
		shows(d, "金币: 800.00/500ml", "￥99.00/500ml", "商品描述", "商品评价", "售后服务", "立即兑换");
		find(d, "售后服务").performClick();
		// The after-service tab's web view loads an asset URL; stripping the asset prefix gives
		// the path to read from the APK's assets.
		String page = shadowOf(ProductJobsTest.web(ProductJobsTest.fragment(d, ProductDetailAfterServiceFragemt.class).getView())).getLastLoadedUrl();
		// With the \A delimiter the Scanner returns the whole stream as one token.
		assertTrue(new Scanner(d.getAssets().open(page.replace("file:///android_asset/", "")), "UTF-8").useDelimiter("\\A").next().contains("售后服务"));
		assertTrue(d.findViewById(R.id.product_detail_place_order).isClickable());
	}

	@Test
	public void coinProductExchangedWithCoins() throws Exception {
		ActivityController<MainActivity> c = main();
		Ui.login(c, "13800000000", "123456");
		JsonObject before = customer("13800000000", "123456");
		// Type 3 is the coin order list.
		int orders = orders(before, 3).size();
		c.get().findViewById(R.id.main_tab_home).performClick();
		PointProductDetail2Activity d = coin(c.get(), "不锈钢保温杯");
		d.findViewById(R.id.product_detail_place_order).performClick();
		PointProductOrderActvity order = Ui.next(d);
		shows(order, "800.00金币", "合计: 800.00金币", "王小明");
		((EditText) order.findViewById(R.id.tx_leave_word)).setText("周末送");
		// Limiting the search to Button skips any plain TextView that shows the same text.
		find(order, "确认兑换", android.widget.Button.class).performClick();
		dialog("支付成功").findViewById(R.id.tip_sure).performClick();
		OrderCommonAct mine = Ui.next(order);

		JsonObject after = customer("13800000000", "123456");
		// Coins drop by the 800 price while money stays the same, so the exchange was paid only in
		// coins.
		assertEquals(before.get("Point").getAsDouble() - 800, after.get("Point").getAsDouble(), 0.001);
		assertEquals(balance(before), balance(after), 0.001);
		JsonArray list = orders(after, 3);
		assertEquals(orders + 1, list.size());
		JsonObject sub = list.get(0).getAsJsonObject().getAsJsonArray("SubOrderList").get(0).getAsJsonObject();
		assertEquals("周末送", sub.get("Remark").getAsString());
		assertEquals(8, sub.getAsJsonArray("OrderItemList").get(0).getAsJsonObject().get("ProductID").getAsInt());
		String no = list.get(0).getAsJsonObject().getAsJsonObject("Order").get("OrderNo").getAsString();
		Ui.waitFor(() -> texts(mine).containsAll(Arrays.asList("金币兑换订单", "订单编号：" + no)));
	}

	@Test
	public void ordersNeedAnAddressEnoughMoneyAndCoins() throws Exception {
		ActivityController<MainActivity> c = main();
		MainActivity main = c.get();
		PointProductDetail2Activity d = coin(main, "不锈钢保温杯");
		d.findViewById(R.id.product_detail_place_order).performClick();
		// Logged out, the exchange button starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// a product under review cannot be exchanged
		Activity list = tile(main, "金币商城");
		Ui.waitFor(() -> Ui.texts(list).contains("不锈钢保温杯"));
		list.findViewById(R.id.product_comment).performClick();
		Ui.waitFor(() -> Ui.texts(list).contains("智能电饭煲"));
		// The rice cooker is on the 评价中 tab, so its detail shows a button that cannot be used.
		Activity rated = open(list, "智能电饭煲");
		Ui.waitFor(() -> Ui.texts(rated).contains("智能电饭煲"));
		TextView buy = rated.findViewById(R.id.product_detail_place_order);
		assertEquals("评价中", buy.getText().toString());
		assertFalse(buy.isClickable());

		// A new customer whose order screen below shows no address, only the prompt to add one.
		Ui.login(c, Shopper.register("abc123", false), "abc123");
		main.findViewById(R.id.main_tab_home).performClick();
		GroupBuyingProductDetail2Activity f = flash(main, "智利车厘子");
		f.findViewById(R.id.product_detail_place_order).performClick();
		GroupBuyingOrderActvity order = Ui.next(f);
		shows(order, "+ 添加收货地址");
		order.findViewById(R.id.confirm).performClick();
		// The short balance is why the dialog carries the full 88.00 through Alipay.
		dialog("支付宝支付:88.00").findViewById(R.id.select_sure).performClick();
		// The order is refused before payment because there is no address.
		assertEquals("亲,请添加收货地址!", ShadowToast.getTextOfLatestToast());
		// the balance is short: without Alipay the confirm button goes grey
		order.findViewById(R.id.ly_AliPay).performClick();
		assertFalse(order.findViewById(R.id.confirm).isClickable());

		// The coin exchange checks the address in the same way.
		PointProductDetail2Activity p = coin(main, "不锈钢保温杯");
		p.findViewById(R.id.product_detail_place_order).performClick();
		PointProductOrderActvity exchange = Ui.next(p);
		find(exchange, "确认兑换", android.widget.Button.class).performClick();
		assertEquals("亲,请添加收货地址!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exchangeWithoutEnoughCoinsFails() throws Exception {
		ActivityController<MainActivity> c = main();
		// A seeded account that has too few coins for the 800 cup.
		Ui.login(c, "13900000000", "abc123");
		c.get().findViewById(R.id.main_tab_home).performClick();
		PointProductDetail2Activity p = coin(c.get(), "不锈钢保温杯");
		p.findViewById(R.id.product_detail_place_order).performClick();
		PointProductOrderActvity exchange = Ui.next(p);
		find(exchange, "确认兑换", android.widget.Button.class).performClick();
		// The toast follows the backend's answer, so it is waited for.
		Ui.waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- helpers ----

	private static ActivityController<MainActivity> main() {
		TestBackend.start();
		// setup() takes the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** Taps a home tile and returns the screen it opens. */
	private static Activity tile(MainActivity main, String title) {
		Ui.waitFor(() -> Ui.texts(main).contains(title));
		View v = row(main, title);
		AdapterView<?> grid = (AdapterView<?>) v.getParent();
		// performItemClick passes the row's child index as the position, as a real tap on the grid
		// would.
		grid.performItemClick(v, grid.indexOfChild(v), 0);
		return Ui.next(main);
	}

	/** Taps the list row that shows the text and returns the screen it opens. */
	private static Activity open(Activity list, String name) {
		row(list, name).performClick();
		return Ui.next(list);
	}

	private static View row(Activity a, String text) {
		View v = find(a, text);
		// Climbs from the text to the view that is a direct child of an AdapterView, the row a
		// click on the list hands to the adapter.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static GroupBuyingProductDetail2Activity flash(MainActivity main, String name) {
		Activity list = tile(main, "限时抢购");
		Ui.waitFor(() -> Ui.texts(list).contains(name));
		GroupBuyingProductDetail2Activity d = (GroupBuyingProductDetail2Activity) open(list, name);
		// Both waits are needed: first for the row on the list, then for the detail screen's own
		// load.
		Ui.waitFor(() -> Ui.texts(d).contains(name));
		return d;
	}

	private static PointProductDetail2Activity coin(MainActivity main, String name) {
		Activity list = tile(main, "金币商城");
		shadowOf(list).getNextStartedActivity();// the guide of a first visit
		Ui.waitFor(() -> Ui.texts(list).contains(name));
		PointProductDetail2Activity d = (PointProductDetail2Activity) open(list, name);
		Ui.waitFor(() -> Ui.texts(d).contains(name));
		return d;
	}

	private static View find(Activity a, String text) {
		return find(a, text, TextView.class);
	}

	private static View find(Activity a, String text, Class<? extends TextView> type) {
		View v = Ui.find(a.getWindow().getDecorView(), text, type);
		if (v == null) {
			// The message lists every text on the screen, to show what was there instead.
			throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ": " + Ui.texts(a));
		}
		return v;
	}

	private static String num(Activity d) {
		return ((TextView) d.findViewById(R.id.product_num)).getText().toString();
	}

	private static void shows(Activity a, String... texts) {
		// The list of texts is the failure message, to show what was on screen.
		assertTrue(texts(a).toString(), texts(a).containsAll(Arrays.asList(texts)));
	}

	private static List<String> texts(Activity a) {
		// No-break spaces become plain spaces, so expected strings can be written with ordinary
		// spaces.
		return Ui.texts(a).stream().map(t -> t.replace('\u00a0', ' ')).collect(Collectors.toList());
	}

	/** Waits for the dialog that shows the message. */
	private static Dialog dialog(String message) {
		Ui.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a showing dialog that has the tip content view and shows exactly this message
			// counts; progress dialogs lack that view.
			return d != null && d.isShowing() && d.findViewById(R.id.tip_dialog_content) != null && message.equals(text(d, R.id.tip_dialog_content));
		});
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static JsonArray flashSales() throws Exception {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("PageIndex", 1);
		m.put("PageSize", 10);
		m.put("ProductType", 3);
		m.put("Status", 2);
		return TestBackend.call("Product/GetProductPageList", m).getAsJsonObject("ProductPageList").getAsJsonArray("Entity");
	}

	/** The customer as the backend holds it, with the login's token. */
	private static JsonObject customer(String phone, String password) throws Exception {
		JsonObject login = TestBackend.call("Customer/GetCustomerLogin", StartTest.account(phone, password));
		JsonObject c = login.getAsJsonObject("Customer");
		// The token is copied onto the customer so orders can send it with its query.
		c.addProperty("token", login.get("token").getAsString());
		return c;
	}

	private static double balance(JsonObject c) {
		return c.get("Amount").getAsDouble() + c.get("Vouchers").getAsDouble();
	}

	/** The customer's orders of one list type (2 flash sale, 3 coin), newest first. */
	private static JsonArray orders(JsonObject c, int type) throws Exception {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("CustomerID", c.get("CustomerID").getAsInt());
		m.put("OrderType", type);
		m.put("PageIndex", 1);
		// Page size 100 keeps the before and after counts comparable while the lists hold fewer
		// orders than that.
		m.put("PageSize", 100);
		return TestBackend.call("Order/GetOrderInfoFromWeb?token=" + c.get("token").getAsString(), m)
				.getAsJsonObject("OrderPageList").getAsJsonArray("Entity");
	}
}
