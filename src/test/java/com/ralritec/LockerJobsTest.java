/*
 * Robolectric tests of the smart locker features: finding nearby lockers on a list and on a Baidu
 * map, binding to a locker by scanning its QR code, opening cells and doors, scanning or typing
 * the labels of goods, paying for them, and listing spot orders. QR codes are rendered with ZXing
 * into bitmaps and handed to CameraManager.offerFrame; after a scan the camera accepts no frame
 * until restartCamera moves the main looper on two seconds. The binding the scan makes is kept in
 * ACache under "SmartBoxCode", which the scan, locker and checkout screens all read; one test
 * edits it to make it stale. The helpers run in a fixed order: home logs in, bind scans BOX1, and
 * goodsScanner needs bind first. Backend calls through TestBackend check what the screens changed.
 */
package com.ralritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.cailongwang.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.ralritec.activity.AboutShowImageActivity;
import com.ralritec.activity.LoginActivity;
import com.ralritec.activity.ScanSmartBoxActivity;
import com.ralritec.activity.ScannerProductActivity;
import com.ralritec.activity.SmartHouseActivity;
import com.ralritec.activity.SmartHouseProductActivity;
import com.ralritec.activity.SpotProductOrderActivity;
import com.ralritec.activity.UserSpotOrderActivity;
import com.ralritec.entity.SmartBoxCode;
import com.ralritec.entity.SmartBoxMap;
import com.ralritec.util.ACache;
import com.ralritec.util.Utils;
import com.ralritec.view.ScanInputDialog;
import com.ralritec.view.SpotUserAgreementDialog;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LockerJobsTest {

	/**
	 * Fields separated by ";" after the "x#" prefix: the code id, the smart box id and the
	 * registration id; the test below reads back CodeID A1B2C3 and SmartBoxID 1, and a code
	 * without the prefix is refused.
	 */
	static final String BOX1 = "x#A1B2C3;1;box1reg";

	@Test
	public void findsNearbyLockersOnTheListAndTheMapAndOpensOne() throws Exception {
		// The position is given through system properties, which finally clears again so no other
		// test sees them.
		System.setProperty("location.latitude", "30.632");
		System.setProperty("location.longitude", "104.0596");
		try {
			MainActivity main = home("13800000000", "123456");
			SmartHouseActivity house = lockers(main);
			Map<String, Object> q = new HashMap<String, Object>();
			// The same Distance constant the screen uses, so the backend answers with the list the
			// screen shows.
			q.put("Distance", SmartHouseActivity.Distance);
			q.put("Latitude", 30.632);
			q.put("Longitude", 104.0596);
			List<String> near = new ArrayList<String>();
			for (JsonElement e : TestBackend.call("SmartBox/GetNearbySmartBoxList", q).getAsJsonArray("SmartBoxMapList"))
				near.add(e.getAsJsonObject().get("Community").getAsString());
			assertEquals(Arrays.asList("玉林小区", "棕北小区", "望江小区"), near);
			List<String> shown = texts(house);
			// Positions 3 and 4 of the screen's texts are the section header and the first
			// community; the first three texts are the screen's own labels.
			assertEquals(Arrays.asList("附近", "玉林小区"), shown.subList(3, 5));
			assertTrue(shown.indexOf("棕北小区") < shown.indexOf("望江小区"));
			assertTrue(shown.contains("棕北小区1号柜 (棕北小区北门)"));

			// the map: a marker per community and one for the user; the 棕北 marker's box opens
			((ViewGroup) ((ViewGroup) house.findViewById(R.id.main)).getChildAt(0)).getChildAt(2).performClick();
			Ui.settle(100);
			BaiduMap map = ((MapView) house.findViewById(R.id.bmapView)).getMap();
			// Four overlays: one marker per community (three) plus the user's own.
			assertEquals(4, map.getOverlays().size());
			for (Overlay o : map.getOverlays()) {
				// The user's marker has no "box" entry, so m is null and it is skipped.
				SmartBoxMap m = (SmartBoxMap) o.getExtraInfo().getSerializable("box");
				if (m != null && m.Community.equals("棕北小区"))
					map.clickMarker((Marker) o);
			}
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			assertEquals("棕北小区", ((TextView) pop.getContentView().findViewById(R.id.name)).getText().toString());
			ListView boxes = (ListView) pop.getContentView().findViewById(R.id.listView);
			// The row view is built straight from the adapter, since the popup's list may not be
			// laid out yet.
			boxes.getAdapter().getView(0, null, boxes).findViewById(R.id.go_shop).performClick();
			SmartHouseProductActivity product = Ui.next(house);
			// The box opened from the 棕北 marker has SmartBoxID 2.
			assertEquals(2, product.SmartBoxID);
			Ui.waitFor(() -> texts(product).contains("冷藏柜"));

			// next time the community last used comes first
			SmartHouseActivity again = lockers(main);
			// A second visit puts the community used last first, under 最近使用, ahead of the nearby
			// list.
			assertEquals(Arrays.asList("最近使用", "棕北小区"), texts(again).subList(3, 5));
			assertTrue(texts(again).indexOf("附近") < texts(again).indexOf("玉林小区"));
			// the help tip leads to the help picture
			click(again, "说明");
			Ui.settle(50);
			View tip = again.findViewById(R.id.v_tip);
			// The tap lands at half the width and a fifth of the height of the tip view.
			tap(tip, tip.getWidth() * 0.5f, tip.getHeight() * 0.2f);
			assertEquals(AboutShowImageActivity.class.getName(), started(again));
		} finally {
			System.clearProperty("location.latitude");
			System.clearProperty("location.longitude");
		}
	}

	@Test
	public void bindsToALockerByScanningItsQrCodeWithTheHomeScanButton() throws Exception {
		MainActivity main = home("13800000000", "123456");
		main.findViewById(R.id.home_btn_scan).performClick();
		Ui.settle(100);
		ScanSmartBoxActivity scanner = Ui.next(main);
		assertTrue(texts(scanner).contains("扫码绑定"));
		scan(BOX1);
		// The scanner finishes once the binding succeeds.
		Ui.waitFor(() -> scanner.isFinishing());
		// The binding is cached locally as well as held by the backend.
		SmartBoxCode code = (SmartBoxCode) ACache.get(main).getAsObject("SmartBoxCode");
		assertEquals(1, code.SmartBoxID);
		assertEquals("A1B2C3", code.CodeID);
		SmartHouseProductActivity box = Ui.next(scanner);
		assertEquals(1, box.SmartBoxID);
		Ui.waitFor(() -> texts(box).contains("冷藏柜"));
		// the backend holds the binding: it lets this customer open the locker's door
		JsonObject me = login("13800000000", "123456");
		Map<String, Object> open = new HashMap<String, Object>();
		open.put("CustomerID", me.getAsJsonObject("Customer").get("CustomerID").getAsInt());
		open.put("CodeID", "A1B2C3");
		open.put("Registration_ID", "box1reg");
		open.put("MarketBoxID", 3);
		// MarketBoxID 3 is a door of box 1; IsError 0 shows the backend accepts this customer for
		// that door.
		assertEquals(0, TestBackend.call("MarketBox/OpenBoxPushMessage?token=" + me.get("token").getAsString(), open).get("IsError").getAsInt());

		// back home: no question about a missing scan; the fresh code skips the scanner
		Ui.returnTo(main, scanner);
		// box() finds no message dialog, so no question about a missing scan was asked.
		assertEquals(null, box());
		main.findViewById(R.id.home_btn_scan).performClick();
		Ui.settle(100);
		// With a fresh cached code, the scan button opens the locker directly.
		SmartHouseProductActivity direct = Ui.next(main);
		assertEquals(1, direct.SmartBoxID);
	}

	@Test
	public void browsesTheBoundLockersCellsAndDoors() throws Exception {
		MainActivity main = home("13800000000", "123456");
		SmartHouseProductActivity box = bind(main);
		// The first community of box 1's cells and products, as the screen loads it.
		JsonObject list = TestBackend.call("MarketBox/GetBoxGroupProductList?Status=1&smartboxid=1", null)
				.getAsJsonArray("SmartBoxCommunityList").get(0).getAsJsonObject();
		List<String> texts = texts(box);
		assertTrue(texts.containsAll(Arrays.asList("智能提货柜", "冷藏柜", "常温柜", "01号菜箱", "1号门", "2号门", "扫码开柜结算")));
		TextView selected = Ui.find(box.findViewById(R.id.indicator), "智能提货柜");
		// One line means the tab title is not wrapped.
		assertEquals(1, selected.getLineCount());// the whole tab title shows
		assertEquals(box.getColor(R.color.green), selected.getCurrentTextColor());
		assertNotEquals(box.getColor(R.color.green), Ui.find(box.findViewById(R.id.indicator), "冷藏柜").getCurrentTextColor());
		for (JsonElement cell : list.getAsJsonArray("BoxSaleList"))
			assertTrue(texts.contains(cell.getAsJsonObject().get("ProductName").getAsString()));
		// the settle guide shows on the first visit only
		assertTrue(texts.contains("我知道了"));
		box.findViewById(R.id.iknow).performClick();
		assertFalse(texts(box).contains("我知道了"));
		box.onBackPressed();
		main.findViewById(R.id.home_btn_scan).performClick();
		Ui.settle(100);
		SmartHouseProductActivity again = Ui.next(main);
		Ui.waitFor(() -> texts(again).contains("冷藏柜"));
		// Leaving and reopening the locker does not bring the guide back.
		assertFalse(texts(again).contains("我知道了"));
	}

	@Test
	public void opensACellAndADoorAfterAcceptingTheAgreementOnce() throws Exception {
		MainActivity main = home("13800000000", "123456");
		SmartHouseProductActivity box = bind(main);
		box.findViewById(R.id.iknow).performClick();
		box.findViewById(R.id.openCell2).performClick();
		// The first open shows the purchase agreement before anything opens.
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpotUserAgreementDialog);
		Dialog agreement = ShadowDialog.getLatestDialog();
		assertEquals("现场购买协议", ((TextView) agreement.findViewById(R.id.select_dialog_title)).getText().toString());
		assertTrue(dialogText().contains("开柜后请在5分钟内完成选购"));
		agreement.findViewById(R.id.select_sure).performClick();
		Ui.waitFor(() -> "柜门已开请尽快选购!".equals(ShadowToast.getTextOfLatestToast()));
		// UseStatus 1 on cell 2 shows the backend recorded the opening.
		assertEquals(1, cell(2).get("UseStatus").getAsInt());

		ShadowToast.reset();
		box.findViewById(R.id.btn_right).performClick();
		Ui.waitFor(() -> "柜门已开请尽快选购!".equals(ShadowToast.getTextOfLatestToast()));
		// A single agreement dialog across both openings shows it is accepted once and not asked
		// again.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SpotUserAgreementDialog).count());
		assertEquals(1, door(2).get("DoorStatus").getAsInt());
		// the other group's second door
		((ViewPager) box.findViewById(R.id.pager)).setCurrentItem(2);
		Ui.settle(100);
		ShadowToast.reset();
		((View) Ui.find(box.getWindow().getDecorView(), "4号门").getParent()).findViewById(R.id.btn_right).performClick();
		Ui.waitFor(() -> "柜门已开请尽快选购!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, door(5).get("DoorStatus").getAsInt());
	}

	@Test
	public void scansAndTypesTheGoodsTakenAndDeletesOneBySwiping() throws Exception {
		ScannerProductActivity scanner = goodsScanner(home("13800000000", "123456"));
		// restartCamera between scans lets the paused camera accept the next frame.
		scan(label("P0001"));
		assertEquals("商品信息加载成功!", scanToast(scanner));
		restartCamera();
		scan(label("P0001"));
		restartCamera();
		// Scanning the same standard label twice raises the quantity to 2 instead of adding a row:
		// 2 × 12.50 = ￥25.00.
		assertTrue(texts(scanner).containsAll(Arrays.asList("时令蔬菜包", "2", "价格: ￥25.00")));
		// The typed code is lowercase and still finds P0002.
		type(scanner, "p0002");
		Ui.waitFor(() -> texts(scanner).contains("精品牛腱子"));
		assertTrue(texts(scanner).contains("价格: ￥66.60"));

		ListView list = (ListView) scanner.findViewById(R.id.product_list);
		// Child 1 is the 精品牛腱子 row here, as the check after the delete shows.
		ViewGroup row = (ViewGroup) list.getChildAt(1);
		// The swipe reveals the delete button, which is the first child of the row's first child.
		swipeLeft(list, row);
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		Ui.settle(50);
		assertFalse(texts(scanner).contains("精品牛腱子"));
		// Deleting one row leaves the other's total of ￥25.00 unchanged.
		assertTrue(texts(scanner).contains("价格: ￥25.00"));

		click(scanner, "去结算");
		SpotProductOrderActivity order = Ui.next(scanner);
		assertTrue(texts(order).containsAll(Arrays.asList("时令蔬菜包", "合计:  ￥25.00")));
	}

	@Test
	public void paysTheScannedGoodsFromTheBalanceAndSeesTheSpotOrder() throws Exception {
		ScannerProductActivity scanner = goodsScanner(home("13800000000", "123456"));
		// Only Amount is compared, since this payment comes from the balance.
		double before = login("13800000000", "123456").getAsJsonObject("Customer").get("Amount").getAsDouble();
		type(scanner, "P0001");
		Ui.waitFor(() -> texts(scanner).contains("时令蔬菜包"));
		click(scanner, "扫码完毕");
		SpotProductOrderActivity order = Ui.next(scanner);
		order.findViewById(R.id.confirm).performClick();
		Dialog detail = ShadowDialog.getLatestDialog();
		assertEquals("支付明细", ((TextView) detail.findViewById(R.id.select_dialog_title)).getText().toString());
		// One unit at 12.50, paid wholly from the balance.
		assertEquals("余额支付:12.50", dialogText());
		detail.findViewById(R.id.select_sure).performClick();
		// box() becomes non-null once the success tip is up.
		Ui.waitFor(() -> box() != null);
		assertEquals("支付成功", dialogText());
		box().findViewById(R.id.tip_sure).performClick();
		assertTrue(order.isFinishing());
		UserSpotOrderActivity orders = Ui.next(order);

		JsonObject me = login("13800000000", "123456");
		// The balance drops by exactly 12.50.
		assertEquals(before - 12.5, me.getAsJsonObject("Customer").get("Amount").getAsDouble(), 0.001);
		JsonObject last = spotOrders(me).get(0).getAsJsonObject();
		assertEquals(12.5, last.get("OrderAmount").getAsDouble(), 0.001);
		// The newest spot order's number must appear on the orders screen.
		Ui.waitFor(() -> texts(orders).contains("订单编号: " + last.get("OrderNo").getAsString()));
	}

	@Test
	public void seesTheSpotOrdersFromThePersonalCentre() throws Exception {
		TestBackend.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Ui.login(c, "13800000000", "123456");
		c.get().findViewById(R.id.tv_personal_order_live).performClick();
		UserSpotOrderActivity orders = Ui.next(c.get());
		com.google.gson.JsonArray all = spotOrders(login("13800000000", "123456"));
		assertTrue(all.size() > 0);
		Ui.waitFor(() -> {
			List<String> t = texts(orders);
			// Every backend order must be listed, together with the goods name.
			for (JsonElement e : all)
				if (!t.contains("订单编号: " + e.getAsJsonObject().get("OrderNo").getAsString()))
					return false;
			return t.contains("时令蔬菜包");
		});
		View number = orders.findViewById(R.id.spot_order_tile);
		// The order number ends no further right than the date begins.
		assertTrue(number.getRight() <= orders.findViewById(R.id.spot_order_date).getLeft());// the order number stays clear of the date
	}

	// ---- checks ----
	@Test
	public void lockersAskALoggedOutUserToLogIn() throws Exception {
		TestBackend.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SmartHouseActivity house = lockers(main);
		goShop(house).performClick();
		// goShop takes the first visible open button; logged out, it gives only a toast.
		assertEquals("亲，请先登录!", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.home_btn_scan).performClick();
		Ui.settle(100);
		// Logged out, the home scan button starts LoginActivity instead of the scanner.
		assertEquals(LoginActivity.class.getName(), started(main));
	}

	@Test
	public void aBadOrUnknownLockerCodeIsRefusedAndLeavingAsksToScanAgain() throws Exception {
		MainActivity main = home("13800000000", "123456");
		main.findViewById(R.id.home_btn_scan).performClick();
		Ui.settle(100);
		ScanSmartBoxActivity scanner = Ui.next(main);
		// Without the "x#" prefix the code is refused at once.
		scan("A1B2C3;1;box1reg");
		assertEquals("错误二维码,请重试", scanToast(scanner));
		// After a refused scan the camera takes no frame until restartCamera.
		assertFalse(CameraManager.get().offerFrame(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		restartCamera();
		// The registration id "nobox" is refused by the backend, so nothing is cached.
		scan("x#A1B2C3;1;nobox");
		Ui.waitFor(() -> "绑定失败,请重试".equals(scanToast(scanner)));
		assertEquals(null, ACache.get(main).getAsObject("SmartBoxCode"));
		restartCamera();
		assertTrue(CameraManager.get().offerFrame(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		// help
		click(scanner, "帮助");
		assertEquals(AboutShowImageActivity.class.getName(), started(scanner));
		// leaving without a code asks to scan again
		scanner.onBackPressed();
		Ui.returnTo(main, scanner);
		assertEquals("未扫描到菜箱二维码, 是否重新扫描?", dialogText());
		box().findViewById(R.id.select_sure).performClick();
		assertEquals(ScanSmartBoxActivity.class.getName(), started(main));
	}

	@Test
	public void cellsAndCheckoutOpenOnlyWithAFreshCodeOfThisLocker() throws Exception {
		MainActivity main = home("13800000000", "123456");
		// no code yet
		SmartHouseActivity house = lockers(main);
		// Without a code, a locker can still be browsed, but checkout sends the user to the
		// scanner.
		goShop(house).performClick();
		SmartHouseProductActivity other = Ui.next(house);
		Ui.waitFor(() -> texts(other).contains("1号门"));
		other.findViewById(R.id.iknow).performClick();
		other.findViewById(R.id.ly_bottom).performClick();
		assertEquals(ScanSmartBoxActivity.class.getName(), started(other));
		// a code of another locker
		SmartHouseProductActivity box = bind(main);
		// other shows a different locker from the one bound to, so checkout is refused and sends
		// back to the scanner.
		other.findViewById(R.id.ly_bottom).performClick();
		assertEquals("绑定信息与开柜信息不一致，请重新扫描!", ShadowToast.getTextOfLatestToast());
		assertEquals(ScanSmartBoxActivity.class.getName(), started(other));
		ShadowToast.reset();
		// Opening a cell of that locker passes the agreement and is refused in the same way.
		other.findViewById(R.id.btn_left).performClick();
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SpotUserAgreementDialog);
		box().findViewById(R.id.select_sure).performClick();
		assertEquals("绑定信息与开柜信息不一致，请重新扫描!", ShadowToast.getTextOfLatestToast());
		assertEquals(ScanSmartBoxActivity.class.getName(), started(other));
		// a code scanned 31 minutes ago
		ACache cache = ACache.get(main);
		SmartBoxCode code = (SmartBoxCode) cache.getAsObject("SmartBoxCode");
		// Moving startTime back 31 minutes makes the cached code too old, so checkout and cell
		// opening both send back to the scanner.
		code.startTime -= 31 * 60 * 1000L;
		cache.put("SmartBoxCode", code);
		box.findViewById(R.id.ly_bottom).performClick();
		assertEquals(ScanSmartBoxActivity.class.getName(), started(box));
		box.findViewById(R.id.openCell1).performClick();
		assertEquals(ScanSmartBoxActivity.class.getName(), started(box));
	}

	@Test
	public void badExpiredAndRepeatedLabelsAreRefused() throws Exception {
		ScannerProductActivity scanner = goodsScanner(home("13800000000", "123456"));
		// Scanning the same non-standard label twice is refused, since each such item needs its
		// own scan.
		scan(label("P0002"));
		restartCamera();
		scan(label("P0002"));
		assertEquals("非标商品,请逐个扫码", scanToast(scanner));
		restartCamera();
		// P0003 is expired and refused.
		scan(label("P0003"));
		assertEquals("过期商品,请放回柜中", scanToast(scanner));
		restartCamera();
		type(scanner, "P0002");
		// Typing a code already scanned is refused for a non-standard item.
		Ui.waitFor(() -> "非标商品,不可重复输入".equals(scanToast(scanner)));
		type(scanner, "P0003");
		Ui.waitFor(() -> "过期商品,请放回柜中".equals(scanToast(scanner)));
		type(scanner, "P9999");
		// An unknown code is answered with an ordinary toast, not the scanner's own toast.
		Ui.waitFor(() -> "请输入正确的编码号".equals(ShadowToast.getTextOfLatestToast()));
		// a standard item at one: minus does not delete it
		type(scanner, "P0001");
		Ui.waitFor(() -> texts(scanner).contains("时令蔬菜包"));
		restartCamera();
		ListView list = (ListView) scanner.findViewById(R.id.product_list);
		list.getChildAt(1).findViewById(R.id.editor_sub).performClick();
		// Minus at quantity 1 does not delete; it points to swiping left instead.
		assertEquals("请向左滑动删除", ShadowToast.getTextOfLatestToast());
		// three bad scans force typing
		scan("hello");
		// The first unreadable code only shows a toast; the third opens the typing dialog.
		assertEquals("错误二维码,重试或手动输入", scanToast(scanner));
		restartCamera();
		scan("hello");
		restartCamera();
		scan("hello");
		assertTrue(ShadowDialog.getLatestDialog() instanceof ScanInputDialog && ShadowDialog.getLatestDialog().isShowing());
		// Refused scans and typings added no duplicate rows.
		assertEquals(1, texts(scanner).stream().filter("精品牛腱子"::equals).count());
		assertEquals(1, texts(scanner).stream().filter("时令蔬菜包"::equals).count());
	}

	@Test
	public void checkoutGuardsSelectionMoneyAndLeaving() throws Exception {
		// A seeded account whose balance is 5.00.
		ScannerProductActivity scanner = goodsScanner(home("13900000000", "abc123"));
		type(scanner, "P0001");
		Ui.waitFor(() -> texts(scanner).contains("时令蔬菜包"));
		click(scanner, "去结算");
		SpotProductOrderActivity order = Ui.next(scanner);
		View confirm = order.findViewById(R.id.confirm);
		// Minus on the checkout line is refused with a toast.
		order.findViewById(R.id.editor_sub).performClick();
		assertEquals("不想结算该产品，请不用选中！", ShadowToast.getTextOfLatestToast());
		// balance 5.00 is short of 12.50: Alipay starts on, and without it nothing can be paid
		assertTrue(texts(order).contains("可用金额:  5.00"));
		assertTrue(confirm.isClickable());
		// Turning Alipay off leaves only the 5.00 balance, which cannot pay 12.50.
		order.findViewById(R.id.ly_AliPay).performClick();
		assertFalse(confirm.isClickable());
		order.findViewById(R.id.ly_AliPay).performClick();
		// nothing selected: nothing to pay
		order.findViewById(R.id.all_select).performClick();
		assertTrue(texts(order).contains("合计:  ￥0.00"));
		assertFalse(confirm.isClickable());
		order.findViewById(R.id.all_select).performClick();
		assertTrue(confirm.isClickable());
		// back asks first
		order.onBackPressed();
		assertEquals("返回后，已扫描商品列表将清空，请确认是否继续退出？", dialogText());
		box().findViewById(R.id.select_cancel).performClick();
		assertFalse(order.isFinishing());
		// all by Alipay, which answers unpaid
		order.findViewById(R.id.ly_AmountPay).performClick();
		confirm.performClick();
		assertEquals("支付宝支付:12.50", dialogText());
		box().findViewById(R.id.select_sure).performClick();
		Ui.waitFor(() -> "是否完成支付？".equals(dialogText()));
		box().findViewById(R.id.select_cancel).performClick();
		assertEquals("客服电话：4000000000\r\n是否拨打?", dialogText());
		// Declining to dial also closes the order screen.
		box().findViewById(R.id.select_cancel).performClick();
		assertTrue(order.isFinishing());
		JsonObject me = login("13900000000", "abc123");
		// No order was saved and the 5.00 balance is unchanged.
		assertEquals(0, spotOrders(me).size());
		assertEquals(5.0, me.getAsJsonObject("Customer").get("Amount").getAsDouble(), 0.001);
	}

	@Test
	public void payingIsRefusedOnceTheServerBoundTheCustomerElsewhereAndNoOrdersShowAsSuch() throws Exception {
		MainActivity main = home("13900000000", "abc123");
		ScannerProductActivity scanner = goodsScanner(main);
		type(scanner, "P0001");
		Ui.waitFor(() -> texts(scanner).contains("时令蔬菜包"));
		click(scanner, "去结算");
		SpotProductOrderActivity order = Ui.next(scanner);
		// meanwhile the customer scanned another locker
		JsonObject me = login("13900000000", "abc123");
		Map<String, Object> elsewhere = new HashMap<String, Object>();
		elsewhere.put("CustomerID", me.getAsJsonObject("Customer").get("CustomerID").getAsInt());
		elsewhere.put("CodeID", "D4E5F6");
		elsewhere.put("Registration_ID", "box2reg");
		// The backend now holds a binding to another locker for this customer.
		TestBackend.call("MarketBox/ReceivePushMessage?token=" + me.get("token").getAsString(), elsewhere);
		order.findViewById(R.id.confirm).performClick();
		box().findViewById(R.id.select_sure).performClick();
		Ui.waitFor(() -> "身份验证过期，请重新扫描二维码".equals(ShadowToast.getTextOfLatestToast()));
		// The refused payment leaves the order screen open.
		assertFalse(order.isFinishing());
		// this customer has no spot order
		main.findViewById(R.id.main_tab_personal).performClick();
		Ui.settle(100);
		main.findViewById(R.id.tv_personal_order_live).performClick();
		UserSpotOrderActivity orders = Ui.next(main);
		// The empty list shows its placeholder text.
		Ui.waitFor(() -> texts(orders).contains("暂无现场售卖订单"));
		assertEquals(0, spotOrders(me).size());
	}

	// ---- helpers ----
	static MainActivity home(String phone, String password) {
		TestBackend.start();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Ui.login(c, phone, password);
		// The home tab is selected again after the login, so its views are on screen.
		c.get().findViewById(R.id.main_tab_home).performClick();
		Ui.settle(100);
		return c.get();
	}

	static SmartHouseActivity lockers(MainActivity main) {
		GridView grid = (GridView) main.findViewById(R.id.home_title_grid);
		// Index 2 of the home grid is the lockers tile; the item id is given as 2 as well.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		SmartHouseActivity house = Ui.next(main);
		// 望江小区 comes last in the nearby list, so waiting for it waits for the whole list.
		Ui.waitFor(() -> texts(house).contains("望江小区"));
		return house;
	}

	static SmartHouseProductActivity bind(MainActivity main) throws Exception {
		main.findViewById(R.id.home_btn_scan).performClick();
		Ui.settle(100);
		ScanSmartBoxActivity scanner = Ui.next(main);
		scan(BOX1);
		Ui.waitFor(() -> scanner.isFinishing());
		SmartHouseProductActivity box = Ui.next(scanner);
		// returnTo brings main back once the scanner has finished.
		Ui.returnTo(main, scanner);
		Ui.waitFor(() -> texts(box).contains("冷藏柜"));
		return box;
	}

	static ScannerProductActivity goodsScanner(MainActivity main) throws Exception {
		SmartHouseProductActivity box = bind(main);
		// The guide overlay is closed first, and ly_bottom then opens the goods scanner.
		box.findViewById(R.id.iknow).performClick();
		box.findViewById(R.id.ly_bottom).performClick();
		return Ui.next(box);
	}

	/** Shows the camera a QR code of the text; a frame the scanner cannot read leaves it waiting, so another rendering follows. */
	static void scan(String text) throws Exception {
		// Each error correction level is a different rendering of the same text, tried in turn
		// until one is read.
		for (ErrorCorrectionLevel level : ErrorCorrectionLevel.values()) {
			// The code is drawn 240 pixels square, black on white.
			BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, level));
			Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
			for (int y = 0; y < m.getHeight(); y++)
				for (int x = 0; x < m.getWidth(); x++)
					b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
			// The camera must take the frame, so a paused camera fails the test here.
			assertTrue(CameraManager.get().offerFrame(b));
			// An 8×8 blank probe that is refused shows the scanner took the code and paused; one
			// that is accepted means the code was not read, so the next level is tried.
			if (!CameraManager.get().offerFrame(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
				break;
		}
		// Lets the work posted by the scan run.
		Ui.settle(50);
	}

	/** The screens restart the camera two seconds after a scan. */
	static void restartCamera() {
		// idleFor runs the main-looper tasks due within the next two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The label printed on an item: the backend's print product in the scanner's format. */
	static String label(String printNo) throws Exception {
		JsonObject p = TestBackend.call("MarketBox/GetPrintProduct?printNo=" + printNo, null).getAsJsonObject("PrintProduct");
		StringBuilder name = new StringBuilder();
		for (char ch : p.get("ProductName").getAsString().toCharArray())
			name.append(String.format("\\u%04x", (int) ch));
		// hh is the 12-hour hour, so this label uses it for the production date.
		String date = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss").format(Utils.serverDate2Time(p.get("ProductionDate").getAsString()));
		// The numeric fields are appended as the JSON elements print.
		return "x#" + p.get("MarketProductID").getAsInt() + ";" + name + ";" + p.get("Price") + ";" + p.get("Weight") + ";" + p.get("Amount") + ";"
				+ date + ";" + p.get("ExpirationDate") + ";" + p.get("IsStandard") + ";" + printNo;
	}

	static void type(ScannerProductActivity scanner, String code) {
		click(scanner, "手动输入");
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.code_input)).setText(code);
		d.findViewById(R.id.select_sure).performClick();
		// Lets the typed code's lookup and toast run.
		Ui.settle(50);
	}

	static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		for (String t : Ui.texts(a))
			out.add(t.replace('\u00a0', ' '));
		return out;
	}

	/** The message box showing last (not the progress spinner). */
	static Dialog box() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searches from the newest dialog, skipping closed ones and any without
		// tip_dialog_content, such as the progress spinner.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.tip_dialog_content) != null)
				return shown.get(i);
		return null;
	}

	static String dialogText() {
		Dialog d = box();
		// Trimmed so expected messages need no surrounding whitespace.
		return d == null ? null : ((TextView) d.findViewById(R.id.tip_dialog_content)).getText().toString().trim();
	}

	/** The text of the scanners' own toast (ScanToastView), if one is up. */
	static String scanToast(Activity a) {
		String text = null;
		// Every view in Robolectric's window manager is checked; the last one with a toast_msg
		// wins, null if none.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			TextView msg = (TextView) v.findViewById(R.id.toast_msg);
			if (msg != null)
				text = msg.getText().toString();
		}
		return text;
	}

	static JsonObject login(String phone, String password) throws Exception {
		return TestBackend.call("Customer/GetCustomerLogin", StartTest.account(phone, password));
	}

	static com.google.gson.JsonArray spotOrders(JsonObject me) throws Exception {
		// Status 1 orders, page 1 of up to 50.
		return TestBackend.call("MarketBox/GetMarketOrderPageList?token=" + me.get("token").getAsString() + "&status=1&pageindex=1&pagesize=50", null)
				.getAsJsonObject("MarketOrderPageList").getAsJsonArray("Entity");
	}

	static JsonObject cell(int id) throws Exception {
		for (JsonElement e : TestBackend.call("MarketBox/GetBoxGroupProductList?Status=1&smartboxid=1", null).getAsJsonArray("SmartBoxCommunityList")
				.get(0).getAsJsonObject().getAsJsonArray("BoxSaleList"))
			if (e.getAsJsonObject().get("BoxCellID").getAsInt() == id)
				return e.getAsJsonObject();
		return null;
	}

	static JsonObject door(int id) throws Exception {
		for (JsonElement g : TestBackend.call("MarketBox/GetBoxGroupProductList?Status=1&smartboxid=1", null).getAsJsonArray("SmartBoxCommunityList")
				.get(0).getAsJsonObject().getAsJsonArray("MarketBoxGroupList"))
			for (JsonElement d : g.getAsJsonObject().getAsJsonArray("MarketBoxList"))
				if (d.getAsJsonObject().get("MarketBoxID").getAsInt() == id)
					return d.getAsJsonObject();
		return null;
	}

	static View goShop(SmartHouseActivity house) {
		ViewGroup list = (ViewGroup) house.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View go = list.getChildAt(i).findViewById(R.id.go_shop);
			// The first visible open button in the list; hidden ones are skipped.
			if (go != null && go.getVisibility() == View.VISIBLE)
				return go;
		}
		throw new AssertionError("no locker to open");
	}

	static void swipeLeft(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down 20 pixels from the row's right edge, a move to its middle, and up at x = 20: a
		// leftward drag over 100 ms at the row's vertical centre.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() - 20, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, row.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, y, 0));
		Ui.settle(50);
	}

	static void click(Activity a, String text) {
		View v = Ui.find(a.getWindow().getDecorView(), text);
		if (v == null)
			throw new AssertionError("no " + text);
		v.performClick();
	}

	static String started(Activity a) {
		// The next activity started from a, which the call also removes from the queue, so each
		// started activity can be read only once.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A press and a release 50 ms later at the same point, so the view handles a tap at (x,
		// y).
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
