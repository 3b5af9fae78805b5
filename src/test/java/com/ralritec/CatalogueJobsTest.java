/*
 * Robolectric tests of browsing: the category tab, product lists with sorting and filters, product
 * and shop search with history and paging, shop pages, shop details and categories. They also
 * cover a topic web page whose script bridge opens screens. Each test starts through start(),
 * which boots the test backend and waits until MainActivity has cached its category tree. Tests
 * then move screen to screen with tap and Ui.next, comparing what is shown with what TestBackend
 * returns for the same query. The static helpers simulate fingers: tap climbs to the clickable
 * ancestor or adapter row of a text, and touch, swipe and pullUp dispatch synthetic gestures
 * before letting the main looper run.
 */
package com.ralritec;

import static com.ralritec.Shopper.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cailongwang.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.ralritec.activity.CommonProductListActivity;
import com.ralritec.activity.SearchActivity;
import com.ralritec.activity.ShopDetailActivity;
import com.ralritec.activity.ShopHomeActivity;
import com.ralritec.activity.ShopListActivity;
import com.ralritec.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

	@Test
	public void categoryTabListsTheServersCategoriesAndOpensOne() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.main_tab_catagory).performClick();
		Ui.waitFor(() -> Ui.texts(main).contains("海鲜水产"));
		// Counts the top-level categories, those whose ParentID is 0, in the server's own answer;
		// the category list must show exactly that many rows.
		int top = 0;
		for (JsonElement e : TestBackend.call("Product/GetProductCategoryAll", null).getAsJsonArray("ProductCategoryList")) {
			top += e.getAsJsonObject().get("ParentID").getAsInt() == 0 ? 1 : 0;
		}
		assertEquals(top, ((ListView) main.findViewById(R.id.category_list)).getAdapter().getCount());
		assertTrue(Ui.texts(main).contains("鱼类"));
		tap(main, "海鲜水产");
		Activity list = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(list).contains("深海带鱼"));
		assertTrue(Ui.texts(list).contains("￥ 52.00"));
		assertFalse(Ui.texts(list).contains("攀枝花芒果"));
		tap(list, "深海带鱼");
		Activity fish = Ui.next(list);// its first delivery day, in the zone the server sends it in
		Ui.waitFor(() -> Ui.texts(fish).contains("2030-06-01起  2030-06-01,2030-06-15配送"));
	}

	@Test
	public void productListSortsFiltersSearchesSwitchesAndFillsTheCartBar() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.main_tab_catagory).performClick();
		Ui.waitFor(() -> Ui.texts(main).contains("水果蔬菜"));
		tap(main, "水果蔬菜");
		CommonProductListActivity list = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(list).contains("有机上海青"));
		assertTrue(before(list, "攀枝花芒果", "有机上海青"));
		// The first 价格 tap leaves the mango before 上海青 and the second puts 上海青 first; 销量 then
		// keeps 上海青 first.
		tap(list, "价格");
		Ui.waitFor(() -> before(list, "攀枝花芒果", "有机上海青"));
		tap(list, "价格");
		Ui.waitFor(() -> before(list, "有机上海青", "攀枝花芒果"));
		tap(list, "销量");
		Ui.waitFor(() -> before(list, "有机上海青", "攀枝花芒果"));
		// 最新 and then the 水果 filter each narrow the rows, so one of the two products must vanish
		// each time.
		tap(list, "最新");
		Ui.waitFor(() -> Ui.texts(list).contains("有机上海青") && !Ui.texts(list).contains("攀枝花芒果"));
		tap(list, "水果");
		Ui.waitFor(() -> Ui.texts(list).contains("攀枝花芒果") && !Ui.texts(list).contains("有机上海青"));

		((View) list.findViewById(R.id.tx_category).getParent()).performClick();
		tap(popup(), "海鲜水产");
		Ui.waitFor(() -> Ui.texts(list).contains("深海带鱼") && !Ui.texts(list).contains("攀枝花芒果"));
		EditText box = list.findViewById(R.id.product_list_search_editor);
		box.setText("带鱼");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Ui.waitFor(() -> Ui.texts(list).contains("深海带鱼"));

		// 切换 swaps the list for the grid, and the grid row's add fills the bottom bar. 去结算 must
		// start MainActivity with WhichFragment 1; the -1 default makes an absent extra fail.
		tap(list, "切换");
		assertTrue(list.findViewById(R.id.product_list_grid).isShown());
		tap(list, "加入购物车");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertTrue(text(list, R.id.all_money).startsWith("合计"));
		tap(list, "去结算");
		Intent home = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(1, home.getIntExtra("WhichFragment", -1));
	}

	@Test
	public void searchShowsHotWordsKeepsHistoryAndListsTheProducts() throws Exception {
		MainActivity main = start();
		// Waiting for the hot-search cache before opening search means the screen can fill its hot
		// words from it.
		Ui.waitFor(() -> ACache.get(main).getAsObject("GetHotSearchListResponse") != null);
		SearchActivity search = openSearch(main);
		for (JsonElement e : TestBackend.call("Product/GetHotSearchList", null).getAsJsonArray("HotSearchList")) {
			assertTrue(Ui.texts(search).contains(e.getAsJsonObject().get("HotWord").getAsString()));
		}
		tap(search, "大米");
		Activity rice = Ui.next(search);
		Ui.waitFor(() -> Ui.texts(rice).contains("东北大米"));
		((EditText) search.findViewById(R.id.search_editor)).setText("芒果");
		tap(search, "搜索");
		Activity mango = Ui.next(search);
		Ui.waitFor(() -> Ui.texts(mango).contains("攀枝花芒果") && !Ui.texts(mango).contains("东北大米"));

		// Each search is kept as a history word, oldest first. Swiping the first row away leaves
		// only 芒果, and clearing hides the section both now and on a fresh search screen.
		SearchActivity again = openSearch(main);
		ListView history = again.findViewById(R.id.history_search_list);
		assertEquals(List.of("大米", "芒果"), words(history));
		swipe(history, history.getChildAt(0));
		Ui.waitFor(() -> words(history).equals(List.of("芒果")));
		tap(again, "清除历史记录");
		assertFalse(Ui.texts(again).contains("历史搜索"));
		assertFalse(Ui.texts(openSearch(main)).contains("历史搜索"));
	}

	@Test
	public void shopSearchListsShopsByNamePagesOnAndOpensOne() throws Exception {
		MainActivity main = start();
		ShopListActivity shops = shopSearch(main, "生鲜");
		ListView rows = ((PullToRefreshBase<ListView>) shops.findViewById(R.id.shop_list)).getRefreshableView();
		// The first page shows 8 shops, the same page size the server query below uses; the server
		// total must exceed it so that paging is exercised.
		Ui.waitFor(() -> count(rows) == 8);
		int total = TestBackend.call("Product/GetShopByNameFromUI?name=%E7%94%9F%E9%B2%9C&pageindex=1&pagesize=8", null)
				.getAsJsonObject("ShopPageList").get("Total").getAsInt();
		assertTrue(total > 8);
		// Each poll pulls up once more, until every shop the server counted is loaded.
		Ui.waitFor(() -> {
			pullUp(shops.findViewById(R.id.shop_list));// again while the list still flings to its end
			return count(rows) == total;
		});
		// Scrolling back to the top lays out the first shop's row again so tap can find it.
		rows.setSelection(0);
		Ui.settle(100);
		tap(shops, "鲜丰生鲜旗舰店");
		ShopHomeActivity home = Ui.next(shops);
		assertEquals(1, home.ShopID);
		Ui.waitFor(() -> Ui.texts(home).contains("鲜丰生鲜旗舰店"));
		// The search box of the still-open shop list reruns the search in place.
		EditText box = shops.findViewById(R.id.search_editor);
		box.setText("水产");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Ui.waitFor(() -> Ui.texts(shops).contains("海之味水产") && !Ui.texts(shops).contains("鲜丰生鲜旗舰店"));
	}

	@Test
	public void shopPageListsItsProductsByTabCategoryAndKeywordAndAddsToTheCart() throws Exception {
		ShopHomeActivity shop = shopHome(start(), "鲜丰生鲜旗舰店");
		Ui.waitFor(() -> Ui.texts(shop).containsAll(List.of("精品五花肉", "东北大米", "禽蛋")));
		// The grid holds as many products as the all-count field shows, and all three counts must
		// match the server's record for shop 1.
		assertEquals(Integer.parseInt(text(shop, R.id.all_product_count)), ((AdapterView<?>) shop.findViewById(R.id.product_grid)).getCount());
		JsonObject info = TestBackend.call("Product/GetShopByIDFromUI/1", null).getAsJsonObject("Shop");
		assertEquals(info.get("AllProductCount").getAsString(), text(shop, R.id.all_product_count));
		assertEquals(info.get("NewProductCount").getAsString(), text(shop, R.id.new_product_count));
		assertEquals(info.get("HotProductCount").getAsString(), text(shop, R.id.hot_product_count));
		shop.findViewById(R.id.shop_new).performClick();
		Ui.waitFor(() -> Ui.texts(shop).contains("土鸡蛋 30枚") && !Ui.texts(shop).contains("东北大米"));
		shop.findViewById(R.id.shop_hot).performClick();
		Ui.waitFor(() -> Ui.texts(shop).contains("东北大米") && !Ui.texts(shop).contains("土鸡蛋 30枚"));
		shop.findViewById(R.id.shop_all).performClick();
		Ui.waitFor(() -> Ui.texts(shop).contains("土鸡蛋 30枚"));
		// 水果, the search box and 加入购物车 all act on this shop's own grid; the one rice added gives
		// the bar its 45.00.
		tap(shop, "水果");
		Ui.waitFor(() -> Ui.texts(shop).contains("攀枝花芒果") && !Ui.texts(shop).contains("东北大米"));
		((EditText) shop.findViewById(R.id.shop_search_editor)).setText("大米");
		tap(shop, "搜索");
		Ui.waitFor(() -> Ui.texts(shop).contains("东北大米") && !Ui.texts(shop).contains("攀枝花芒果"));
		tap(shop, "加入购物车");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals("合计:\u00a0\u00a0￥45.00", text(shop, R.id.all_money));// the selling price the row shows
	}

	@Test
	public void shopDetailsShowTheShopTheyWereOpenedFromAndCallIt() throws Exception {
		MainActivity main = start();
		// An empty name lists all shops, both of which are opened below.
		ShopListActivity shops = shopSearch(main, "");
		Ui.waitFor(() -> Ui.texts(shops).contains("海之味水产"));
		tap(shops, "鲜丰生鲜旗舰店");
		ShopHomeActivity first = Ui.next(shops);
		Ui.waitFor(() -> Ui.texts(first).contains("精品五花肉"));
		tap(shops, "海之味水产");// a second shop page loads meanwhile
		ShopHomeActivity second = Ui.next(shops);
		Ui.waitFor(() -> Ui.texts(second).contains("深海带鱼"));
		second.finish();

		// 更多 opens a pop-up whose 店铺详情 must show the first shop's data, although the second shop
		// page was the last one loaded.
		tap(first, "更多");
		tap(popup(), "店铺详情");
		ShopDetailActivity detail = Ui.next(first);
		assertTrue(Ui.texts(detail).containsAll(List.of("鲜丰生鲜旗舰店", "成都市三环内", "满99元免运费", "02880000001", "100001")));
		// Tapping the number must start a dial intent for it, not a direct call.
		tap(detail, "02880000001");
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:02880000001", dial.getDataString());
	}

	@Test
	public void shopCategoryListOpensTheShopsProductsOfACategory() throws Exception {
		ShopHomeActivity shop = shopHome(start(), "海之味水产");
		tap(shop, "分类");
		Activity categories = Ui.next(shop);
		Ui.settle(200);
		// The shop's category screen is only settled, not polled, so its rows must be drawn within
		// 200 ms.
		assertTrue(Ui.texts(categories).containsAll(List.of("全部商品", "肉禽蛋类", "猪肉", "海鲜水产")));
		tap(categories, "鱼类");
		Activity fish = Ui.next(categories);
		Ui.waitFor(() -> Ui.texts(fish).contains("深海带鱼"));
		// The same category screen stays open, so further taps start more lists from it. 全部商品 must
		// hold only this shop's products, and 猪肉 has none in this shop.
		tap(categories, "全部商品");
		Activity all = Ui.next(categories);
		Ui.waitFor(() -> Ui.texts(all).contains("阳澄湖大闸蟹") || Ui.texts(all).contains("深海带鱼"));
		assertFalse(Ui.texts(all).contains("精品五花肉"));
		tap(categories, "猪肉");
		Activity pork = Ui.next(categories);
		Ui.waitFor(() -> Ui.texts(pork).contains("暂无相关信息"));
	}

	@Test
	public void topicPageFromAHomeAdLoadsItsAddressAndItsLinksOpenScreens() throws Exception {
		Activity topic = topicPage();
		WebView web = find(topic.findViewById(R.id.content), WebView.class);
		assertEquals("http://m.shop.example/Subject/summer.html?deivcetype=0", shadowOf(web).getLastLoadedUrl());
		// the served page's links, each through the page bridge
		Matcher link = Pattern.compile("RalriTec\\.call\\('(.)','([^']*)'\\)")
				.matcher(new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next());
		// Each match yields kind=argument, the kind being one character and the argument
		// everything up to the next quote.
		List<String> links = new ArrayList<String>();
		while (link.find()) {
			links.add(link.group(1) + "=" + link.group(2));
		}
		assertEquals(List.of("p=1", "c=2", "s=1", "k=芒果"), links);
		// The bridge's methods are called by reflection, as the page script would: p opens a
		// product, c and s start the list and shop screens with their ids, and k runs a keyword
		// search.
		Object page = bridge(topic);
		Method call = page.getClass().getMethod("call", String.class, String.class);
		// Lets the reflective call go through even when the bridge class itself is not public.
		call.setAccessible(true);
		call.invoke(page, "p", "1");
		Activity product = Ui.next(topic);
		Ui.waitFor(() -> Ui.texts(product).contains("精品五花肉"));
		call.invoke(page, "c", "2");
		assertExtra(topic, CommonProductListActivity.class, "CategoryID", 2);
		call.invoke(page, "s", "1");
		assertExtra(topic, ShopHomeActivity.class, "ShopID", 1);
		call.invoke(page, "k", "芒果");
		Activity mango = Ui.next(topic);
		Ui.waitFor(() -> Ui.texts(mango).contains("攀枝花芒果"));
		Method wifi = page.getClass().getMethod("openWifiSetting");
		wifi.setAccessible(true);
		wifi.invoke(page);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(topic).getNextStartedActivity().getAction());
	}

	@Test
	public void listsSayWhenNothingMatchesOrTheCategoriesAreMissingAndEmptySearchesStillOpen() throws Exception {
		// An empty search still opens a list of all products, whose first page of 16 rows must
		// match the server's list query with the same paging.
		MainActivity main = start();
		SearchActivity search = openSearch(main);
		tap(search, "搜索");
		Activity everything = Ui.next(search);
		Map<String, Object> all = map("PageIndex", 1, "PageSize", 16, "ProductType", 1, "Status", 2);
		int total = TestBackend.call("Product/GetProductPageList", all).getAsJsonObject("ProductPageList").get("Total").getAsInt();
		ListView rows = ((PullToRefreshBase<ListView>) everything.findViewById(R.id.product_list_list)).getRefreshableView();
		Ui.waitFor(() -> count(rows) == Math.min(total, 16));
		((EditText) search.findViewById(R.id.search_editor)).setText("榴莲干");
		tap(search, "搜索");
		Activity none = Ui.next(search);
		Ui.waitFor(() -> Ui.texts(none).contains("暂无相关信息"));

		ACache.get(main).remove("GetProductCategoryAllResponse");// a start whose category call has not come back
		// With the category cache gone the list screen cannot start, so it toasts and finishes
		// itself.
		tap(search, "搜索");
		Activity broken = Ui.next(search);
		assertEquals("初始化失败，请重启应用", ShadowToast.getTextOfLatestToast());
		assertTrue(broken.isFinishing());
	}

	// ---- helpers shared with ProductJobsTest ----

	/** The app's start, once the home page has its category tree. */
	static MainActivity start() {
		TestBackend.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The category tree arrives asynchronously, so callers wait for the cached response rather
		// than for the screen.
		Ui.waitFor(() -> ACache.get(main).getAsObject("GetProductCategoryAllResponse") != null);
		return main;
	}

	/** The topic page of the last home ad, as a user opens it on the app's next start, when the ads are cached. */
	static Activity topicPage() {
		// The first start fetches and caches the ads; the second MainActivity shows them from the
		// cache in its ad flipper.
		start();
		Ui.waitFor(() -> ACache.get(RuntimeEnvironment.getApplication()).getAsObject("GetAdPageList") != null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.settle(200);
		View ads = main.findViewById(R.id.ad_flipper);
		touch(ads, 10, 200);// swipe back to the last ad
		touch(ads, 10, 10);// and tap it
		return Ui.next(main);
	}

	/** The topic page's JavaScript bridge "RalriTec", as its page script sees it. */
	static Object bridge(Activity topic) {
		// Looks up the first WebView under the content view, depth first.
		return shadowOf(find(topic.findViewById(R.id.content), WebView.class)).getJavascriptInterface("RalriTec");
	}

	static SearchActivity openSearch(MainActivity main) {
		main.findViewById(R.id.home_search).performClick();
		SearchActivity search = Ui.next(main);
		Ui.settle(100);
		return search;
	}

	static ShopListActivity shopSearch(MainActivity main, String name) {
		SearchActivity search = openSearch(main);
		// Tapping 商品 switches the search target; after two seconds of idling the switcher must
		// read 店铺, so the search lists shops.
		tap(search, "商品");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("店铺", text(search, R.id.switcher));
		((EditText) search.findViewById(R.id.search_editor)).setText(name);
		tap(search, "搜索");
		return Ui.next(search);
	}

	static ShopHomeActivity shopHome(MainActivity main, String name) {
		ShopListActivity shops = shopSearch(main, name);
		Ui.waitFor(() -> Ui.find(shops.getWindow().getDecorView(), name) != null);
		tap(shops, name);
		ShopHomeActivity shop = Ui.next(shops);
		Ui.waitFor(() -> Ui.texts(shop).contains("全部商品") && text(shop, R.id.shop_name).equals(name));
		return shop;
	}

	/**
	 * Only laid-out children are read, so rows scrolled off screen are left out.
	 */
	static List<String> words(ListView history) {
		List<String> l = new java.util.ArrayList<String>();
		for (int i = 0; i < history.getChildCount(); i++) {
			l.add(((TextView) history.getChildAt(i).findViewById(R.id.history_word)).getText().toString());
		}
		return l;
	}

	/** The pop-up just shown, once it has been laid out. */
	static View popup() {
		// Idling the main looper for 100 ms first lets a pop-up that was just requested be shown
		// and measured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * getCount includes header and footer views. For example, 8 shops plus one header and one
	 * footer gives 10, and count returns 8.
	 */
	static int count(ListView rows) {
		return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean before(Activity a, String first, String second) {
		List<String> t = Ui.texts(a);
		// Both texts must be present; the order compared is that of the first occurrence of each
		// in Ui.texts.
		return t.contains(first) && t.contains(second) && t.indexOf(first) < t.indexOf(second);
	}

	/** Taps the shown text's nearest clickable view, as a finger would. */
	static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/**
	 * Climbs from the view showing the text until a view has its own click listener or sits
	 * directly in an AdapterView with an item click listener. A listener on the view wins;
	 * otherwise the row is clicked through its AdapterView with its position and id, as a real tap
	 * would be.
	 */
	static void tap(View root, String text) {
		View v = Ui.find(root, text);
		if (v == null) {
			throw new AssertionError("not shown: " + text);
		}
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView && ((AdapterView<?>) v.getParent()).getOnItemClickListener() != null)) {
			v = (View) v.getParent();
		}
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			AdapterView<?> l = (AdapterView<?>) v.getParent();
			int at = l.getPositionForView(v);
			l.performItemClick(v, at, l.getItemIdAtPosition(at));
		}
		Ui.settle(100);
	}

	/**
	 * Depth-first, pre-order search: returns the view itself when it matches, else the first match
	 * among its descendants in child order, else null.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static void assertExtra(Activity from, Class<?> screen, String key, int value) {
		// getNextStartedActivity consumes the intent it returns, so successive calls check
		// successive starts in order.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertEquals(value, i.getIntExtra(key, -1));
	}

	/** A finger put down at x0 and lifted at x1, on the middle of the view's height. */
	static void touch(View v, float x0, float x1) {
		// All events share the down time t and carry later event times, so the view sees them as
		// one gesture.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		if (x1 != x0) {// a tap has no move
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y, 0));
		Ui.settle(100);
	}

	/**
	 * Drags from x = 20 to 10 px short of the right edge across the row's vertical middle, then
	 * idles a second so whatever the swipe triggers can finish.
	 */
	static void swipe(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, list.getWidth() - 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Scrolls the list to its end, then pulls it up past its footer, as a user asks for more. */
	static void pullUp(View pull) {
		// Two rounds, each a drag starting 10 px above the bottom and moving 600 px upward in ten
		// 60 px steps 20 ms apart.
		for (int n = 0; n < 2; n++) {
			long t = SystemClock.uptimeMillis();
			float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
			}
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y - 600, 0));
			Ui.settle(100);
		}
	}
}
