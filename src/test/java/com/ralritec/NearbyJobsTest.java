/*
 * Robolectric tests of the nearby-shop features, run with the device location pinned through
 * system properties that @Before sets and @After clears, against a backend started in each test.
 * Every test starts from a freshly built main activity that has cached its nearby categories,
 * reaches the shop screen with nearby, and drives lists, popups and dialogs through the helpers
 * tap, row, popup and dialog. Results are checked in the UI and also by calling the backend
 * directly. Shop state passes through ACache: cache_sr_info signals that the nearby screen has
 * loaded, and cache_sr_cart holds the basket.
 */
package com.ralritec;

import static com.ralritec.Shopper.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.cailongwang.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralritec.activity.LoginActivity;
import com.ralritec.activity.SrAddAddrActivity;
import com.ralritec.activity.SrEditAddrActivity;
import com.ralritec.activity.SrCartActivity;
import com.ralritec.activity.SrOpenStoreActivity;
import com.ralritec.activity.SrOrderActivity;
import com.ralritec.activity.SrProductDetailActivity;
import com.ralritec.activity.SrReportMerchantActivity;
import com.ralritec.activity.SrSearchActivity;
import com.ralritec.activity.SrSelectAddrActivity;
import com.ralritec.activity.SrShopActivity;
import com.ralritec.activity.SrSwitchAddrActivity;
import com.ralritec.activity.SurroundingShopActivity;
import com.ralritec.entity.sr.CacheCart;
import com.ralritec.entity.sr.ShopNearbyUser;
import com.ralritec.entity.sr.ShopNearbyUserGroup;
import com.ralritec.util.ACache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The nearby jobs and the checks before a nearby order: from the home tile 商家联盟, located at 玉林小区 (shops deliver there). */
@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {
	/**
	 * The same point that atYulin pins, written longitude first as the Location request parameter
	 * takes it.
	 */
	static final String YULIN = "104.059,30.63";
	ActivityController<MainActivity> c;

	@Before
	public void atYulin() {
		// The location is set before the activity is built, so the app reads it from the start. A
		// test that needs another place calls locate again before opening nearby.
		locate(30.63, 104.059);
		TestBackend.start();
		c = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits until home data is cached, so tests begin with the main screen loaded.
		Ui.waitFor(() -> ACache.get(c.get()).getAsObject("GetTopNearbyProductCategoryListResponse") != null);
	}

	@After
	public void unlocate() {
		// Clearing the properties keeps the pinned position from carrying into later tests that
		// run in the same JVM.
		System.clearProperty("location.latitude");
		System.clearProperty("location.longitude");
	}

	static void locate(double lat, double lng) {
		// Concatenating with an empty string turns the double into its decimal text.
		System.setProperty("location.latitude", "" + lat);
		System.setProperty("location.longitude", "" + lng);
	}

	/** Taps the home tile 商家联盟 and waits for the shops around the position. */
	static SurroundingShopActivity nearby(ActivityController<MainActivity> c) {
		c.get().findViewById(R.id.main_tab_home).performClick();
		Ui.settle(100);
		tap(c.get().findViewById(R.id.home_title_grid), "商家联盟");
		SurroundingShopActivity a = Ui.next(c.get());
		// The presence of cache_sr_info is the signal that the nearby screen has fetched its shop
		// info.
		Ui.waitFor(() -> ACache.get(a).getAsObject("cache_sr_info") != null);
		return a;
	}

	/** Taps the shown text: its nearest clickable view, or its row in a list or grid. */
	static void tap(View root, String text) {
		View v = Ui.find(root, text);
		assertNotNull(text, v);
		// The search climbs ancestors until one has a click listener. List and grid rows use item
		// clicks instead, so meeting an AdapterView first triggers the item click for that row's
		// position.
		while (!v.hasOnClickListeners()) {
			ViewParent p = v.getParent();
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int at = list.getPositionForView(v);
				// The position comes from the view itself, so this works whatever row is scrolled
				// into sight.
				list.performItemClick(v, at, list.getItemIdAtPosition(at));
				Ui.settle(50);
				return;
			}
			v = (View) p;
		}
		v.performClick();
		Ui.settle(50);
	}

	static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	static View popup() {
		Ui.settle(200);
		// Settles first so a popup opened by the last tap is current, then returns the content of
		// the latest popup window the application knows of.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static View dialog() {
		// getLatestDialog returns null when no dialog was shown, and that null fails this call
		// with a NullPointerException.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Registers a new customer (password 123456) through the backend; the SMS code is read from its log. */
	static String freshCustomer() throws Exception {
		return Shopper.register("123456", false);
	}

	static JsonObject backendLogin(String phone) throws Exception {
		// Logs in through the backend, not the app, to get a token for direct backend calls.
		return TestBackend.call("Customer/GetCustomerLogin", StartTest.account(phone, "123456"));
	}

	static List<JsonObject> addresses(JsonObject login) throws Exception {
		List<JsonObject> l = new ArrayList<JsonObject>();
		// Type 1 and Status 1 are the same values addAddress saves, so the addresses it adds
		// appear in this list.
		for (JsonElement e : TestBackend.call("Customer/GetCustomerAddressList?token=" + login.get("token").getAsString(), map("Type", 1, "Status", 1))
				.getAsJsonArray("CustomerAddressList")) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}

	static JsonObject addAddress(JsonObject login, String name, String address, double lng, double lat) throws Exception {
		// Every address gets the same mobile number. The returned CustomerAddress carries the
		// CustomerAddressID that later checks compare against.
		return TestBackend.call("Customer/InsertCustomerAddress?token=" + login.get("token").getAsString(), map("Name", name, "MobileNo", "13711112222",
				"Address", address, "Type", 1, "Status", 1, "Longitude", lng, "Latitude", lat)).getAsJsonObject("CustomerAddress");
	}

	/** The row (a list or grid child) that holds the view. */
	static View row(View v) {
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** From the list of nearby shops, scrolled to the named shop: 进店 in its row. */
	static SrShopActivity shop(SurroundingShopActivity a, String name) {
		// btn_switch toggles between map and list, so it is pressed only when the list is not
		// already showing.
		if (a.findViewById(R.id.shoplist) == null || !a.findViewById(R.id.shoplist).isShown()) {
			a.findViewById(R.id.btn_switch).performClick();
		}
		Ui.waitFor(() -> a.findViewById(R.id.shoplist) != null && ((ListView) a.findViewById(R.id.shoplist)).getCount() > 0);
		ListView list = (ListView) a.findViewById(R.id.shoplist);
		// The loop does not break, so the last shop with the name wins. setSelection scrolls it
		// into view, because only on-screen rows have views to find.
		for (int i = 0; i < list.getCount(); i++) {
			if (((ShopNearbyUser) list.getItemAtPosition(i)).ShopName.equals(name)) {
				list.setSelection(i);
			}
		}
		Ui.waitFor(() -> Ui.find(list, name) != null);
		tap(row(Ui.find(list, name)), "进店");
		SrShopActivity shop = Ui.next(a);
		Ui.waitFor(() -> Ui.texts(shop).contains(name));
		return shop;
	}

	/** Adds the product through its 加入购物车 popup: the standard shown as spec, pluses more. */
	static void addToBasket(View screen, String product, String spec, int pluses) {
		// add_cart in the product's row opens the popup in which choose picks the standard and the
		// quantity.
		row(Ui.find(screen, product)).findViewById(R.id.add_cart).performClick();
		choose(spec, pluses);
	}

	static void choose(String spec, int pluses) {
		// With a null spec the popup keeps the standard it opens with.
		if (spec != null) {
			tap(popup(), spec);
		}
		for (int i = 0; i < pluses; i++) {
			// popup() is fetched again on every press, and each fetch settles for 200 first.
			popup().findViewById(R.id.editor_add).performClick();
		}
		popup().findViewById(R.id.submit).performClick();
		Ui.settle(100);
	}

	static CacheCart basket(Activity a) {
		// Reads the basket the app writes to cache_sr_cart, so tests can check it without going
		// through the UI.
		return (CacheCart) ACache.get(a).getAsObject("cache_sr_cart");
	}

	static List<Marker> markers(Activity a) {
		List<Marker> l = new ArrayList<Marker>();
		for (Overlay o : ((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays()) {
			// The overlay that carries the myLocation flag is the device's own position. Every
			// other overlay is treated as a shop marker.
			if (!o.getExtraInfo().getBoolean("myLocation")) {
				l.add((Marker) o);
			}
		}
		return l;
	}

	@Test
	public void browseNearbyShopsOnTheMapAndInTheList() throws Exception {
		SurroundingShopActivity a = nearby(c);
		// Asks the backend for the same groups the map shows, at the pinned point, and later
		// expects one marker per group.
		JsonObject groups = TestBackend.call("Product/GetNearbyShopUserGroupList", map("Location", YULIN, "ProductCount", 3));
		Ui.waitFor(() -> markers(a).size() == groups.getAsJsonArray("ShopNearbyUserGroupList").size());
		assertEquals("四川省成都市武侯区玉林南路", ((TextView) a.findViewById(R.id.tx_addr)).getText().toString());
		// The map must be centred on the pinned latitude, within 1e-6.
		assertEquals(30.63, ((MapView) a.findViewById(R.id.bmapView)).getMap().getMapStatus().target.latitude, 1e-6);

		// the spot where 玉林便利店 and 鲜果时光 share an address: its popup lists both, 进店 opens the shop
		Marker two = null;
		for (Marker m : markers(a)) {
			// The marker whose group holds two shops is the address both shops share.
			if (((ShopNearbyUserGroup) m.getExtraInfo().getSerializable("data")).ShopNearbyUserList.size() == 2) {
				two = m;
			}
		}
		((MapView) a.findViewById(R.id.bmapView)).getMap().clickMarker(two);
		Ui.settle(100);
		assertNotNull(Ui.find(popup(), "武侯区玉林南路10号"));
		assertNotNull(Ui.find(popup(), "玉林便利店"));
		tap(popup(), "鲜果时光");
		SrShopActivity shop = Ui.next(a);
		// The ShopID extra must be 194, the same id the search and follow tests expect for this
		// shop.
		assertEquals(194, shop.getIntent().getIntExtra("ShopID", 0));

		// the list: every shop, open ones first; the category 水果店 keeps only the fruit shop
		a.findViewById(R.id.btn_switch).performClick();
		Ui.waitFor(() -> shopNames(a).size() == 3 && Ui.texts(a).containsAll(List.of("全部分类", "综合排序", "玉林便利店")));
		List<JsonObject> shops = new ArrayList<JsonObject>();
		for (JsonElement g : groups.getAsJsonArray("ShopNearbyUserGroupList")) {
			g.getAsJsonObject().getAsJsonArray("ShopNearbyUserList").forEach(x -> shops.add(x.getAsJsonObject()));
		}
		// Builds the expected list order. Negating IsBusiness sorts open shops first, since false
		// sorts before true, and negating Sales sorts higher sales first. So an open shop with 10
		// sales comes before an open shop with 5, and both come before a closed one.
		shops.sort(java.util.Comparator.comparing((JsonObject x) -> !x.get("IsBusiness").getAsBoolean()).thenComparing(x -> -x.get("Sales").getAsInt()));
		a.findViewById(R.id.ly_filter).performClick();
		tap(popup(), "月销量最高");
		assertEquals(shops.stream().map(x -> x.get("ShopName").getAsString()).collect(java.util.stream.Collectors.toList()), shopNames(a));
		Ui.settle(500);
		a.findViewById(R.id.ly_category).performClick();
		tap(popup(), "水果店");
		// The category filter must leave only the one fruit shop.
		Ui.waitFor(() -> shopNames(a).equals(List.of("鲜果时光")));
		assertEquals("水果店", ((TextView) a.findViewById(R.id.tx_category)).getText().toString());
	}

	static List<String> shopNames(Activity a) {
		List<String> l = new ArrayList<String>();
		ListView list = (ListView) a.findViewById(R.id.shoplist);
		// The null check returns an empty list while the list view does not exist yet, so waitFor
		// can keep polling.
		for (int i = 0; list != null && i < list.getCount(); i++) {
			l.add(((ShopNearbyUser) list.getItemAtPosition(i)).ShopName);
		}
		return l;
	}

	@Test
	public void whereNoShopDeliversTheAppOffersToOpenAStore() throws Exception {
		// Moves away from the pinned point before opening nearby, so the shop query runs where no
		// shop delivers.
		locate(30.67, 104.06);
		SurroundingShopActivity a = nearby(c);
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(markers(a).isEmpty());
		dialog().findViewById(R.id.tip_sure).performClick();
		// The dialog's confirm button starts the open-store screen.
		assertEquals(SrOpenStoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void switchToASavedAddressAndDeleteAnother() throws Exception {
		String phone = freshCustomer();
		JsonObject login = backendLogin(phone);
		// One address lies beside the pinned point and the other lies far outside every shop's
		// delivery range.
		JsonObject gone = addAddress(login, "张三", "玉林南路8号 2栋", 104.0592, 30.6302);
		addAddress(login, "张三", "绵阳火车站 1号", 104.747, 31.464);
		Ui.login(c, phone, "123456");
		SurroundingShopActivity a = nearby(c);
		a.findViewById(R.id.btn_switch).performClick();
		Ui.waitFor(() -> Ui.texts(a).contains("玉林便利店"));

		((View) a.findViewById(R.id.tx_addr).getParent()).performClick();
		SrSwitchAddrActivity s = Ui.next(a);
		Ui.waitFor(() -> Ui.texts(s).contains("绵阳火车站 1号"));
		// swipe a row open and tap its delete button
		AdapterView<?> list = (AdapterView<?>) s.findViewById(R.id.addr_list);
		View row = (View) Ui.find(list, "玉林南路8号 2栋").getParent().getParent();
		// Climbs until the parent is the list itself, which makes row the list's direct child.
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(1).performClick();
		Ui.waitFor(() -> "删除成功".equals(toast()));
		assertFalse(Ui.texts(s).contains("玉林南路8号 2栋"));
		// The deleted id must no longer be among the backend's addresses.
		assertTrue(addresses(login).stream().noneMatch(x -> x.get("CustomerAddressID").getAsInt() == gone.get("CustomerAddressID").getAsInt()));

		// picking the other address shows the map there: no shop delivers to 绵阳
		tap(s, "绵阳火车站 1号");
		Ui.returnTo(a, s);
		Ui.waitFor(() -> "绵阳火车站 1号".equals(((TextView) a.findViewById(R.id.tx_addr)).getText().toString()));
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(a.findViewById(R.id.bmapView).isShown());
		assertTrue(markers(a).isEmpty());
	}

	@Test
	public void addANearbyAddressFromPlaceSuggestions() throws Exception {
		String phone = freshCustomer();
		Ui.login(c, phone, "123456");
		SurroundingShopActivity a = nearby(c);
		((View) a.findViewById(R.id.tx_addr).getParent()).performClick();
		SrSwitchAddrActivity s = Ui.next(a);
		tap(s, "新增");
		SrAddAddrActivity add = Ui.next(s);
		type(add, R.id.name, "李四");
		type(add, R.id.phone, "13722223333");
		type(add, R.id.detailAddr, "5栋1单元");
		tap(add, "配送地址");
		SrSelectAddrActivity pick = Ui.next(add);
		Ui.waitFor(() -> Ui.texts(pick).contains("玉林南路8号"));
		// Typing a name narrows the suggestions to matching places.
		type(pick, R.id.search_editor, "棕北小区");
		Ui.waitFor(() -> Ui.texts(pick).contains("棕北小区"));
		tap(pick, "棕北小区");
		Ui.returnTo(add, pick);
		assertEquals("四川省成都市武侯区棕北路", ((TextView) add.findViewById(R.id.addr)).getText().toString());
		tap(add, "保存");
		Ui.waitFor(() -> add.isFinishing());
		assertEquals("添加成功", toast());
		JsonObject saved = addresses(backendLogin(phone)).get(0);
		assertEquals("李四", saved.get("Name").getAsString());
		// The stored address joins the picked place and the detail text with one space.
		assertEquals("四川省成都市武侯区棕北路 5栋1单元", saved.get("Address").getAsString());
		assertEquals(104.066, saved.get("Longitude").getAsDouble(), 1e-6);
		Ui.returnTo(s, add);
		Ui.waitFor(() -> Ui.texts(s).contains("四川省成都市武侯区棕北路 5栋1单元"));
	}

	@Test
	public void editANearbyAddressKeepsItsPlace() throws Exception {
		String phone = freshCustomer();
		JsonObject login = backendLogin(phone);
		addAddress(login, "王五", "成都市武侯区玉林南路8号 3栋 2单元", 104.0592, 30.6302);
		Ui.login(c, phone, "123456");
		SurroundingShopActivity a = nearby(c);
		((View) a.findViewById(R.id.tx_addr).getParent()).performClick();
		SrSwitchAddrActivity s = Ui.next(a);
		Ui.waitFor(() -> Ui.texts(s).contains("王五"));
		AdapterView<?> list = (AdapterView<?>) s.findViewById(R.id.addr_list);
		((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		SrEditAddrActivity edit = Ui.next(s);
		// The stored address is split at its first space, and the part after it fills the detail
		// field.
		assertEquals("3栋 2单元", ((TextView) edit.findViewById(R.id.detailAddr)).getText().toString());
		type(edit, R.id.name, "王五五");
		tap(edit, "保存");
		Ui.waitFor(() -> edit.isFinishing());
		assertEquals("修改成功", toast());
		JsonObject saved = addresses(login).get(0);
		assertEquals("王五五", saved.get("Name").getAsString());
		// Only the name changed, so the address and the coordinates must keep their saved values.
		assertEquals("成都市武侯区玉林南路8号 3栋 2单元", saved.get("Address").getAsString());
		assertEquals(30.6302, saved.get("Latitude").getAsDouble(), 1e-6);
	}
	@Test
	public void searchNearbyProductsAndShopsAndReuseTheHistory() throws Exception {
		SurroundingShopActivity a = nearby(c);
		tap(a, "搜索");
		SrSearchActivity s = Ui.next(a);
		type(s, R.id.search_editor, "可乐");
		tap(s, "搜索");
		Ui.waitFor(() -> Ui.texts(s).containsAll(List.of("可口可乐", "玉林便利店")));
		tap(s, "可口可乐");
		SrProductDetailActivity p = Ui.next(s);
		assertEquals(150, p.getIntent().getIntExtra("ProductID", 0));

		// The switcher toggles between products and shops, and its label shows the current kind.
		s.findViewById(R.id.switcher).performClick();
		Ui.waitFor(() -> "店铺".equals(((TextView) s.findViewById(R.id.switcher)).getText().toString()));
		type(s, R.id.search_editor, "鲜果");
		tap(s, "搜索");
		Ui.waitFor(() -> Ui.texts(s).contains("鲜果时光") && !Ui.texts(s).contains("玉林便利店"));
		tap(row(Ui.find(s.getWindow().getDecorView(), "鲜果时光")), "进店");
		assertEquals(194, Ui.<SrShopActivity>next(s).getIntent().getIntExtra("ShopID", 0));

		// the next search screen offers both words; a tap searches again with its kind
		tap(a, "搜索");
		SrSearchActivity again = Ui.next(a);
		// The history lists both earlier words. Tapping one searches again with the kind it was
		// searched with, here products.
		assertTrue(Ui.texts(again).containsAll(List.of("历史搜索", "鲜果", "可乐")));
		tap(again, "可乐");
		Ui.waitFor(() -> Ui.texts(again).contains("可口可乐"));
		assertEquals("商品", ((TextView) again.findViewById(R.id.switcher)).getText().toString());
	}

	@Test
	public void visitANearbyShopThenLeaveAndEmptyTheBasket() throws Exception {
		SrShopActivity shop = shop(nearby(c), "玉林便利店");
		Ui.waitFor(() -> Ui.texts(shop).containsAll(List.of("玉林便利店", "满30元免配送费", "饮料", "零食", "可口可乐", "农夫山泉")));
		tap(shop, "零食");
		Ui.waitFor(() -> Ui.texts(shop).contains("乐事薯片"));
		addToBasket(shop.getWindow().getDecorView(), "乐事薯片", null, 0);
		// The basket total after one unit is expected to show.
		Ui.waitFor(() -> Ui.texts(shop).contains("￥7.50"));

		tap(shop, "商家");
		Ui.waitFor(() -> Ui.texts(shop).containsAll(List.of("武侯区玉林南路10号", "13811110193")));
		shop.onBackPressed();
		// Leaving a shop with a filled basket asks first. Confirming finishes the screen and
		// empties the cached basket.
		assertNotNull(Ui.find(dialog(), "返回后，购物车将清空，请确认是否继续退出？"));
		dialog().findViewById(R.id.select_sure).performClick();
		assertTrue(shop.isFinishing());
		assertTrue(basket(shop).list.isEmpty());
	}

	@Test
	public void seeANearbyProductWithItsReviewsAndAddIt() throws Exception {
		SurroundingShopActivity a = nearby(c);
		a.findViewById(R.id.btn_switch).performClick();
		Ui.waitFor(() -> Ui.texts(a).contains("玉林便利店"));
		row(Ui.find(a.getWindow().getDecorView(), "玉林便利店")).findViewById(R.id.product_img1).performClick();
		SrProductDetailActivity p = Ui.next(a);
		// Reads the comment total from the backend so the review count in the label can be
		// compared.
		JsonObject comments = TestBackend.call("Nearby/GetShopCommentPageList", map("NearbyProductID", 150, "PageIndex", 1, "PageSize", 20))
				.getAsJsonObject("ShopCommentPageList");
		Ui.waitFor(() -> Ui.texts(p).containsAll(List.of("可口可乐", "商品评价(" + comments.get("Total").getAsInt() + ")", "送货很快，冰镇的。")));
		p.findViewById(R.id.add_cart).performClick();
		// Picks the 600ml standard and presses plus once on top of the starting quantity.
		choose("600ml", 1);
		assertEquals("￥11.00", ((TextView) p.findViewById(R.id.all_money)).getText().toString());
		p.onBackPressed();
		assertNotNull(Ui.find(dialog(), "返回后，购物车将清空，请确认是否继续退出？"));
	}

	@Test
	public void fillTheBasketChangeItAndClearIt() throws Exception {
		SrShopActivity shop = shop(nearby(c), "玉林便利店");
		View home = shop.getWindow().getDecorView();
		Ui.waitFor(() -> Ui.find(home, "农夫山泉") != null);
		addToBasket(home, "可口可乐", null, 1);
		addToBasket(home, "农夫山泉", null, 0);
		// One plus gives two cola and one water, 8.00 in all.
		Ui.waitFor(() -> Ui.texts(shop).contains("￥8.00"));
		tap(shop, "购物篮");
		SrCartActivity cart = Ui.next(shop);
		assertTrue(Ui.texts(cart).containsAll(List.of("可口可乐", "农夫山泉", "￥8.00")));

		// Minus on a single unit asks whether to delete the line instead of going to zero.
		row(Ui.find(cart.getWindow().getDecorView(), "农夫山泉")).findViewById(R.id.editor_sub).performClick();
		assertNotNull(Ui.find(dialog(), "是否需要删除该商品？"));
		dialog().findViewById(R.id.select_sure).performClick();
		Ui.settle(100);
		// Removing the water leaves two cola at 6.00, which puts the water at 2.00 and a cola at
		// 3.00. One more cola then gives 9.00.
		assertEquals("￥6.00", ((TextView) cart.findViewById(R.id.all_money)).getText().toString());
		assertEquals(1, basket(cart).list.size());
		row(Ui.find(cart.getWindow().getDecorView(), "可口可乐")).findViewById(R.id.editor_add).performClick();
		assertEquals("￥9.00", ((TextView) cart.findViewById(R.id.all_money)).getText().toString());

		tap(cart, "清空");
		assertNotNull(Ui.find(dialog(), "是否需要清空购物车？"));
		dialog().findViewById(R.id.select_sure).performClick();
		Ui.settle(100);
		assertTrue(Ui.texts(cart).contains("购物篮空空如也!"));
		// With the basket empty, submit is no longer clickable.
		assertFalse(cart.findViewById(R.id.submit).isClickable());
		assertTrue(basket(cart).list.isEmpty());
	}

	@Test
	public void reportAMerchant() throws Exception {
		Ui.login(c, "13800000000", "123456");
		SrShopActivity shop = shop(nearby(c), "玉林便利店");
		tap(shop, "商家");
		Ui.waitFor(() -> Ui.texts(shop).contains("举报商家"));
		tap(shop, "举报商家");
		SrReportMerchantActivity r = Ui.next(shop);
		assertTrue(Ui.texts(r).contains("玉林便利店"));
		tap(r, "举报类型");
		// Confirms the reason popup without changing it. The backend then records the default
		// reason asserted below.
		popup().findViewById(R.id.confirm).performClick();
		type(r, R.id.phone, "13800000000");
		// nanoTime makes the content unique, tying the first report returned to this run.
		String content = "店家送来的饮料已经过期了 " + System.nanoTime();
		type(r, R.id.content, content);
		tap(r, "提交");
		Ui.waitFor(() -> r.isFinishing());
		assertEquals("提交成功!", toast());
		JsonObject mine = TestBackend.call("Nearby/GetReportShopPageList?token=" + backendLogin("13800000000").get("token").getAsString(),
				map("PageIndex", 1, "PageSize", 10)).getAsJsonObject("ReportShopPageList").getAsJsonArray("Entity").get(0).getAsJsonObject();
		assertEquals(content, mine.get("Content").getAsString());
		assertEquals("网上销售价格高于店铺销售价格", mine.get("Reason").getAsString());
		assertEquals(193, mine.get("ShopID").getAsInt());
	}

	@Test
	public void followANearbyShopAndUnfollowItFromTheFavourites() throws Exception {
		String phone = freshCustomer();
		Ui.login(c, phone, "123456");
		SrShopActivity shop = shop(nearby(c), "鲜果时光");
		tap(shop, "商家");
		Ui.waitFor(() -> Ui.texts(shop).contains("关注"));
		tap(shop, "关注");
		Ui.waitFor(() -> Ui.texts(shop).contains("已关注"));
		assertEquals("添加成功", toast());
		String token = backendLogin(phone).get("token").getAsString();
		// Type 2 lists followed shops. A fresh customer follows none, so entry 0 is this shop.
		JsonObject list = TestBackend.call("Customer/GetFavoriteShopList?token=" + token, map("Type", 2));
		assertEquals(194, list.getAsJsonArray("FavoriteShopList").get(0).getAsJsonObject().get("ShopID").getAsInt());

		// personal centre → 关注联盟店铺 lists it; its page knows it is followed
		c.get().findViewById(R.id.main_tab_personal).performClick();
		Ui.settle(300);
		c.get().findViewById(R.id.tv_personal_attention_community_shop).performClick();
		Activity favourites = Ui.next(c.get());
		Ui.waitFor(() -> Ui.texts(favourites).contains("鲜果时光"));
		tap(favourites, "鲜果时光");
		SrShopActivity again = Ui.next(favourites);
		Ui.waitFor(() -> Ui.texts(again).contains("鲜果时光"));
		tap(again, "商家");
		Ui.waitFor(() -> Ui.texts(again).contains("已关注"));
		tap(again, "已关注");
		Ui.waitFor(() -> Ui.texts(again).contains("关注"));
		// After unfollowing, the list returns empty.
		assertEquals(0, TestBackend.call("Customer/GetFavoriteShopList?token=" + token, map("Type", 2)).getAsJsonArray("FavoriteShopList").size());
	}

	@Test
	public void addressChecks() throws Exception {
		SurroundingShopActivity a = nearby(c);
		((View) a.findViewById(R.id.tx_addr).getParent()).performClick();
		SrSwitchAddrActivity s = Ui.next(a);
		tap(s, "新增");
		// Without a login, adding an address opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

		Ui.login(c, freshCustomer(), "123456");
		a = nearby(c);
		((View) a.findViewById(R.id.tx_addr).getParent()).performClick();
		s = Ui.next(a);
		tap(s, "新增");
		SrAddAddrActivity add = Ui.next(s);
		tap(add, "保存");
		// Saving checks fields in order, one failure per tap: delivery address, detail, name, then
		// phone.
		assertEquals("请选择配送地址", toast());
		tap(add, "配送地址");
		SrSelectAddrActivity pick = Ui.next(add);
		tap(pick, "当前定位");
		Ui.returnTo(add, pick);
		assertEquals("四川省成都市武侯区玉林南路", ((TextView) add.findViewById(R.id.addr)).getText().toString());
		tap(add, "保存");
		// A place from the current location alone, with no detail text, is rejected.
		assertEquals("请输入有效地址", toast());
		type(add, R.id.detailAddr, "1栋");
		tap(add, "保存");
		assertEquals("请输入正确的名字", toast());
		type(add, R.id.name, "赵六");
		// A seven-digit number fails the phone check.
		type(add, R.id.phone, "1380000");
		tap(add, "保存");
		assertEquals("请输入有效手机号码", toast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void shopAndBasketChecks() throws Exception {
		SurroundingShopActivity a = nearby(c);
		tap(a, "搜索");
		SrSearchActivity search = Ui.next(a);
		type(search, R.id.search_editor, "  ");
		tap(search, "搜索");
		// A blank query keeps ly1 showing and ly3 hidden.
		assertTrue(search.findViewById(R.id.ly1).isShown());
		assertFalse(search.findViewById(R.id.ly3).isShown());

		SrShopActivity shop = shop(a, "玉林便利店");
		Ui.waitFor(() -> Ui.find(shop.getWindow().getDecorView(), "可口可乐") != null);
		row(Ui.find(shop.getWindow().getDecorView(), "可口可乐")).findViewById(R.id.add_cart).performClick();
		popup().findViewById(R.id.editor_sub).performClick();
		// Minus at quantity 1 shows a hint and leaves the quantity at 1.
		assertEquals("亲,点击空白就可取消购买!", toast());
		assertEquals("1", ((TextView) popup().findViewById(R.id.product_num)).getText().toString());

		tap(shop, "商家");
		Ui.waitFor(() -> Ui.texts(shop).contains("关注"));
		tap(shop, "关注");
		// Following needs a login, and the report button is not clickable while logged out.
		assertEquals("亲，请先登录!", toast());
		assertFalse(shop.findViewById(R.id.reportShop).isClickable());
	}

	@Test
	public void aClosedShopTakesNoOrders() throws Exception {
		// 老王早餐's only opening hours are switched off in the seed
		assertFalse(TestBackend.call("Product/GetNearbyShopUser", map("ShopID", 195)).getAsJsonObject("ShopNearbyUser").get("IsBusiness").getAsBoolean());
		String name = "老王早餐";
		SrShopActivity shop = shop(nearby(c), name);
		Ui.waitFor(() -> shop.findViewById(R.id.add_cart) != null);
		shop.findViewById(R.id.add_cart).performClick();
		assertEquals("店家休息中,暂时无法下单", toast());
		// The closed shop refuses the item, so nothing reaches the cached basket.
		assertTrue(basket(shop).list.isEmpty());
	}

	@Test
	public void reportChecks() throws Exception {
		Ui.login(c, "13800000000", "123456");
		SrShopActivity shop = shop(nearby(c), "玉林便利店");
		tap(shop, "商家");
		Ui.waitFor(() -> Ui.texts(shop).contains("举报商家"));
		tap(shop, "举报商家");
		SrReportMerchantActivity r = Ui.next(shop);
		tap(r, "提交");
		// The report form also checks one field per tap: reason, phone, then content length.
		assertEquals("请选择举报类型", toast());
		tap(r, "举报类型");
		popup().findViewById(R.id.confirm).performClick();
		// A number starting with 2 fails the phone check.
		type(r, R.id.phone, "23800000000");
		tap(r, "提交");
		assertEquals("请输入有效手机号码", toast());
		type(r, R.id.phone, "13800000000");
		type(r, R.id.content, "太慢了");
		tap(r, "提交");
		assertEquals("请输入10字以上的举报内容", toast());
		assertFalse(r.isFinishing());
	}
	@Test
	public void orderChecks() throws Exception {
		SrShopActivity shop = shop(nearby(c), "玉林便利店");
		Ui.waitFor(() -> Ui.find(shop.getWindow().getDecorView(), "可口可乐") != null);
		// Picks 600ml with two pluses before checkout.
		addToBasket(shop.getWindow().getDecorView(), "可口可乐", "600ml", 2);
		tap(shop, "去结算");
		SrOrderActivity gone = Ui.next(shop);
		// Without a login, the order screen finishes at once and starts the login screen.
		assertTrue(gone.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(gone).getNextStartedActivity().getComponent().getClassName());

		String phone = freshCustomer();
		// The customer's only address lies outside the shop's delivery range.
		addAddress(backendLogin(phone), "孙七", "绵阳火车站 1号", 104.747, 31.464);
		Ui.login(c, phone, "123456");
		tap(shop, "去结算");
		SrOrderActivity o = Ui.next(shop);
		// The order screen shows the basket total of 19.50.
		Ui.waitFor(() -> Ui.texts(o).contains("￥19.50"));
		tap(o, "配送方式");
		assertEquals("亲,请添加收货地址!", toast());
		tap(o, "提交订单");
		assertEquals("亲,请添加收货地址!", toast());
		// Submitting without an address must not open any dialog.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		tap(o, "+ 添加收货地址");
		SrSwitchAddrActivity s = Ui.next(o);
		Ui.waitFor(() -> Ui.texts(s).contains("超出配送范围"));
		tap(s, "绵阳火车站 1号");
		// Picking the out-of-range address is refused, and the address screen stays open.
		assertEquals("当前地址不在配送范围内", toast());
		assertFalse(s.isFinishing());
	}
}
