/*
 * Exercises product detail, following products and shops, the favourites screen and reviews,
 * against the test backend under Robolectric. Tests move from the main screen through catalogue
 * and shop pages with CatalogueJobsTest helpers and act on favourite buttons or the review form.
 * They then read the backend back through favourites and ids, so each change on screen is matched
 * with stored state. Customers from newCustomer keep follows out of the seeded account. follow
 * seeds favourites before login, and boughtAndReceived builds an order ready for review. Web
 * content is reached by finding the fragment, then its WebView, then the shadow's last loaded data
 * or URL.
 */
package com.ralritec;

import static com.ralritec.CatalogueJobsTest.start;
import static com.ralritec.CatalogueJobsTest.tap;
import static com.ralritec.CatalogueJobsTest.text;
import static com.ralritec.Shopper.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cailongwang.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralritec.activity.ShopHomeActivity;
import com.ralritec.fragment.ProductDetailCommentFragemt;
import com.ralritec.fragment.ProductDetailDescFragemt;
import com.ralritec.view.ShowPicDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

	@Test
	public void productDetailShowsTheServersProductItsPagesAndItsShop() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.main_tab_catagory).performClick();
		Ui.waitFor(() -> Ui.texts(main).contains("肉禽蛋类"));
		tap(main, "肉禽蛋类");
		Activity list = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(list).contains("精品五花肉"));
		tap(list, "精品五花肉");
		Activity detail = Ui.next(list);
		Ui.waitFor(() -> Ui.texts(detail).contains("当天现切"));
		// The detail page shows the price per unit, the chosen spec, the delivery area, the
		// free-shipping rule, the shop and the cart button. The old price is checked separately
		// for its strike-through flag.
		assertTrue(Ui.texts(detail).containsAll(List.of("精品五花肉", "￥29.90/500g", "已选择500g", "成都市三环内", "满99元免运费", "鲜丰生鲜旗舰店", "加入购物车")));
		TextView original = detail.findViewById(R.id.older_product_price);
		assertEquals("￥32.00/500g", original.getText().toString());
		assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		ProductDetailDescFragemt desc = fragment(detail, ProductDetailDescFragemt.class);
		// The description fragment loads HTML as data, so its text is read from the last
		// loadDataWithBaseURL call.
		assertTrue(shadowOf(web(desc.getView())).getLastLoadDataWithBaseURL().data.contains("精品五花肉，新鲜直达。"));
		tap(detail, "商品评价");
		WebView comments = web(fragment(detail, ProductDetailCommentFragemt.class).getView());
		// The comments tab loads a URL instead, for product 1 with deivcetype 0.
		assertEquals("http://m.shop.example/Shop/APPProductComment?deivcetype=0&id=1", shadowOf(comments).getLastLoadedUrl());
		// a review's pictures on the served page open through the bridge
		Matcher pics = Pattern.compile("RalriTec\\.ShowPic\\('([^']+)'\\)")
				.matcher(new Scanner(new URL(shadowOf(comments).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next());
		// The served comment page is fetched again, and its first ShowPic call supplies the
		// picture argument passed to the bridge.
		assertTrue(pics.find());
		// The bridge object is the one registered under RalriTec. Its ShowPic is looked up by
		// reflection and made accessible before it is invoked.
		Object page = shadowOf(comments).getJavascriptInterface("RalriTec");
		Method showPic = page.getClass().getMethod("ShowPic", String.class);
		showPic.setAccessible(true);
		// Any failure inside the call is rethrown unchecked on the bridge thread.
		Thread bridge = new Thread(() -> {
			try {
				showPic.invoke(page, pics.group(1));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		bridge.start();// the page calls its bridge on a thread of its own
		// join makes the call finish before the dialog wait begins. The picture dialog must then
		// show, and is dismissed before the test moves on to the shop.
		bridge.join();
		Ui.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShowPicDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		tap(detail, "进入店铺 >");
		ShopHomeActivity shop = Ui.next(detail);
		// Shop 1 is the shop whose page lists the out-of-stock product checked next.
		assertEquals(1, shop.ShopID);
		Ui.waitFor(() -> Ui.texts(shop).contains("有机上海青"));
		tap(shop, "有机上海青");
		Activity noStock = Ui.next(shop);
		Ui.waitFor(() -> Ui.texts(noStock).contains("有机上海青"));
		// For a product without stock, only the no-stock view shows and both buying buttons are
		// hidden.
		assertTrue(noStock.findViewById(R.id.product_detail_no_stock).isShown());
		assertFalse(noStock.findViewById(R.id.product_detail_add_cart).isShown());
		assertFalse(noStock.findViewById(R.id.product_detail_place_order).isShown());
	}

	@Test
	public void followingAProductShowsItAndTheServerKeepsIt() throws Exception {
		// A fresh customer keeps this test's follows apart from the seeded account's data.
		JsonObject me = newCustomer();
		ActivityController<MainActivity> c = loggedIn(me);
		MainActivity main = c.get();
		main.findViewById(R.id.main_tab_catagory).performClick();
		Ui.waitFor(() -> Ui.texts(main).contains("肉禽蛋类"));
		tap(main, "肉禽蛋类");
		Activity list = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(list).contains("土鸡蛋 30枚"));
		tap(list, "土鸡蛋 30枚");
		Activity detail = Ui.next(list);
		Ui.waitFor(() -> Ui.texts(detail).contains("已选择30枚"));
		assertEquals("关注", text(detail, R.id.add_favorite_txt));
		detail.findViewById(R.id.ly_favorite).performClick();
		// The label flips once the server has answered, and the backend list must then hold
		// product 3 alone.
		Ui.waitFor(() -> "已关注".equals(text(detail, R.id.add_favorite_txt)));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(3), ids(favourites(me, "Product", null), "ProductID"));
		// A second tap unfollows, which leaves the backend list empty.
		detail.findViewById(R.id.ly_favorite).performClick();
		Ui.waitFor(() -> "关注".equals(text(detail, R.id.add_favorite_txt)));
		assertEquals(List.of(), ids(favourites(me, "Product", null), "ProductID"));
	}

	@Test
	public void followingAnOnlineShopFromItsPageAndItsDetails() throws Exception {
		JsonObject me = newCustomer();
		// Favourite type 3 with record 193 is the nearby shop that later appears in the Shop list
		// of type 2. The online list of type 1 starts empty.
		follow(me, 3, 193);
		ActivityController<MainActivity> c = loggedIn(me);
		MainActivity main = c.get();
		main.findViewById(R.id.main_tab_home).performClick();
		ShopHomeActivity shop = CatalogueJobsTest.shopHome(main, "鲜丰生鲜旗舰店");
		assertEquals("关注", text(shop, R.id.add_favorite_txt));
		shop.findViewById(R.id.ly_favorite).performClick();
		Ui.waitFor(() -> "已关注".equals(text(shop, R.id.add_favorite_txt)));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(1), ids(favourites(me, "Shop", 1), "ShopID"));

		tap(shop, "更多");
		tap(CatalogueJobsTest.popup(), "店铺详情");
		Activity details = Ui.next(shop);
		// The details page reads the same followed state and toggles it, and each toggle is
		// checked against the backend.
		assertEquals("已关注", text(details, R.id.add_favorite_txt));
		details.findViewById(R.id.ly_favorite).performClick();
		Ui.waitFor(() -> "关注".equals(text(details, R.id.add_favorite_txt)));
		assertEquals(List.of(), ids(favourites(me, "Shop", 1), "ShopID"));
		details.findViewById(R.id.ly_favorite).performClick();
		Ui.waitFor(() -> "已关注".equals(text(details, R.id.add_favorite_txt)));
		assertEquals(List.of(1), ids(favourites(me, "Shop", 1), "ShopID"));

		// the followed nearby shops, seen in between, leave the online shop's state alone
		main.findViewById(R.id.main_tab_personal).performClick();
		Ui.settle(200);
		main.findViewById(R.id.tv_personal_attention_community_shop).performClick();
		Activity nearby = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(nearby).contains("玉林便利店"));
		main.findViewById(R.id.main_tab_home).performClick();
		// Reopening the shop must still show it followed, and a single tap clears it on the
		// server.
		ShopHomeActivity again = CatalogueJobsTest.shopHome(main, "鲜丰生鲜旗舰店");
		assertEquals("已关注", text(again, R.id.add_favorite_txt));
		again.findViewById(R.id.ly_favorite).performClick();
		Ui.waitFor(() -> "关注".equals(text(again, R.id.add_favorite_txt)));
		assertEquals(List.of(), ids(favourites(me, "Shop", 1), "ShopID"));
	}

	@Test
	public void favouritesListShowsFollowedProductsAndShopsAndUnfollows() throws Exception {
		JsonObject me = newCustomer();
		// Seeds products 4 and 15 (type 2), online shop 2 (type 1) and nearby shop 193 (type 3),
		// all before the UI login.
		follow(me, 2, 4);
		follow(me, 2, 15);
		follow(me, 1, 2);
		follow(me, 3, 193);
		ActivityController<MainActivity> c = loggedIn(me);
		MainActivity main = c.get();
		main.findViewById(R.id.tv_personal_attention_goods).performClick();
		Activity mine = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(mine).containsAll(List.of("攀枝花芒果", "海南香蕉")));
		// tx_undercarriage in each product's row is hidden for the product still on sale and shown
		// for the one off sale.
		assertFalse(Shopper.inRow(mine.getWindow().getDecorView(), "攀枝花芒果", R.id.tx_undercarriage).isShown());
		assertTrue(Shopper.inRow(mine.getWindow().getDecorView(), "海南香蕉", R.id.tx_undercarriage).isShown());// off sale
		// The first grid image found opens a product page, which must already show the product as
		// followed.
		mine.findViewById(R.id.product_list_grid_img).performClick();
		Activity product = Ui.next(mine);
		Ui.waitFor(() -> Ui.texts(product).contains("已选择2500g"));
		assertEquals("已关注", text(product, R.id.add_favorite_txt));

		tap(mine, "线上店铺");
		Ui.waitFor(() -> Ui.texts(mine).contains("海之味水产"));
		tap(mine, "海之味水产");
		ShopHomeActivity shop = Ui.next(mine);
		// The online shop tab lists shop 2, and opening it confirms both the ShopID and the
		// followed label.
		assertEquals(2, shop.ShopID);
		assertEquals("已关注", text(shop, R.id.add_favorite_txt));
		tap(mine, "联盟店铺");
		// Switching to the alliance tab replaces the online entry with the nearby shop.
		Ui.waitFor(() -> Ui.texts(mine).contains("玉林便利店") && !Ui.texts(mine).contains("海之味水产"));

		tap(mine, "线上店铺");
		Ui.waitFor(() -> Ui.texts(mine).contains("海之味水产"));
		// Deleting asks for confirmation. After select_sure the online list empties while nearby
		// shop 193 stays followed.
		mine.findViewById(R.id.delete_favorite).performClick();
		assertEquals("是否确认取消关注？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.select_sure).performClick();
		Ui.waitFor(() -> Ui.texts(mine).contains("暂无相关数据"));
		assertEquals(List.of(), ids(favourites(me, "Shop", 1), "ShopID"));
		assertEquals(List.of(193), ids(favourites(me, "Shop", 2), "ShopID"));
	}

	@Test
	public void reviewingABoughtProductMarksItReviewed() throws Exception {
		// Logs the seeded customer in over the backend to get the token that boughtAndReceived
		// needs. Product 1 is the product reviewed.
		JsonObject me = TestBackend.call("Customer/GetCustomerLogin", StartTest.account("13800000000", "123456"));
		int order = boughtAndReceived(me, 1);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Ui.login(c, "13800000000", "123456");
		c.get().findViewById(R.id.tv_personal_order_online).performClick();
		Activity orders = Ui.next(c.get());
		orders.findViewById(R.id.rbtn_order_wait_comment).performClick();
		Ui.waitFor(() -> Ui.texts(orders).contains("马上评价"));
		tap(orders, "马上评价");
		Activity items = Ui.next(orders);
		assertTrue(Ui.texts(items).contains("精品五花肉"));
		tap(items, "评价");
		Activity review = Ui.next(items);
		Ui.waitFor(() -> Ui.texts(review).contains("商品质量"));
		// Appending the order ID makes the text unique to this order, so the served comment page
		// can be checked for it.
		String words = "五花肉很新鲜 " + order;
		((EditText) review.findViewById(R.id.content)).setText(words);
		tap(review, "提交评价");
		Ui.waitFor(() -> review.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		// Back on the item list after the review page finishes, the item must read 已评价.
		Ui.returnTo(items, review);
		Ui.waitFor(() -> Ui.texts(items).contains("已评价"));

		// The first item of the first sub-order must carry IsComment 1 once it has been reviewed.
		JsonObject item = TestBackend.call("Order/GetOrderItem/" + order + "?token=" + me.get("token").getAsString(), null)
				.getAsJsonArray("SubOrderList").get(0).getAsJsonObject().getAsJsonArray("OrderItemList").get(0).getAsJsonObject();
		assertEquals(1, item.get("IsComment").getAsInt());
		// The public comment page for product 1 must now contain the review text.
		InputStream in = new URL("http://m.shop.example/Shop/APPProductComment?deivcetype=0&id=1").openStream();
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(words));
		in.close();
	}

	@Test
	public void followingNeedsALoginAndAMissingProductClosesItsPage() throws Exception {
		// Without a login, both follow buttons only show a toast and leave the label at 关注.
		ShopHomeActivity shop = CatalogueJobsTest.shopHome(start(), "鲜丰生鲜旗舰店");
		shop.findViewById(R.id.ly_favorite).performClick();
		assertEquals("亲，请先登录!", ShadowToast.getTextOfLatestToast());
		Ui.waitFor(() -> Ui.texts(shop).contains("精品五花肉"));
		tap(shop, "精品五花肉");
		Activity detail = Ui.next(shop);
		Ui.waitFor(() -> Ui.texts(detail).contains("当天现切"));
		detail.findViewById(R.id.ly_favorite).performClick();
		assertEquals("亲，请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals("关注", text(detail, R.id.add_favorite_txt));

		// calling call with p and 999 on the topic page's script object opens a product page for
		// an id the backend lacks.
		Activity from = CatalogueJobsTest.topicPage();
		Object topic = CatalogueJobsTest.bridge(from);
		Method call = topic.getClass().getMethod("call", String.class, String.class);
		call.setAccessible(true);
		call.invoke(topic, "p", "999");// a topic page naming a product the shop no longer has
		Activity gone = Ui.next(from);
		// That page finishes itself and shows the network error toast.
		Ui.waitFor(() -> gone.isFinishing());
		assertEquals("网络异常，请稍候重试", ShadowToast.getTextOfLatestToast());

		// A brand-new customer's favourites screen shows the empty-data text.
		JsonObject me = newCustomer();
		ActivityController<MainActivity> c = loggedIn(me);
		c.get().findViewById(R.id.tv_personal_attention_goods).performClick();
		Activity none = Ui.next(c.get());
		Ui.waitFor(() -> Ui.texts(none).contains("暂无相关数据"));
	}

	// ---- helpers ----

	/** A customer of its own, registered with the SMS code the backend logs; carries its token. */
	static JsonObject newCustomer() throws Exception {
		// Every customer made here has the password abc123, which loggedIn relies on.
		return Shopper.signUp("abc123");
	}

	/**
	 * Logs in with the phone stored in me and the shared password, so me must come from
	 * newCustomer.
	 */
	static ActivityController<MainActivity> loggedIn(JsonObject me) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Ui.login(c, me.get("phone").getAsString(), "abc123");
		return c;
	}

	static int id(JsonObject me) {
		return me.getAsJsonObject("Customer").get("CustomerID").getAsInt();
	}

	/**
	 * Returns the whole query string, ready to append to an endpoint path, rather than the bare
	 * token.
	 */
	static String token(JsonObject me) {
		return "?token=" + me.get("token").getAsString();
	}

	/**
	 * Posts a Favorite of the given type and record for this customer straight to the backend,
	 * with no UI involved.
	 */
	static void follow(JsonObject me, int type, int record) throws Exception {
		TestBackend.call("Customer/InsertFavorite" + token(me), map("Favorite", map("CustomerID", id(me), "Type", type, "RecordID", record)));
	}

	/** The backend's list of followed products, or of shops of a list type (1 online, 2 nearby). */
	static JsonArray favourites(JsonObject me, String what, Integer type) throws Exception {
		// A null type sends only CustomerID, as the product list is asked. The endpoint and array
		// key are built from what: Product gives GetFavoriteProductList and FavoriteProductList.
		return TestBackend.call("Customer/GetFavorite" + what + "List" + token(me), type == null ? map("CustomerID", id(me)) : map("CustomerID", id(me), "Type", type))
				.getAsJsonArray("Favorite" + what + "List");
	}

	/**
	 * Collects one integer field from each row, in order. An empty array gives an empty list,
	 * which is what the unfollow checks compare with List.of().
	 */
	static List<Integer> ids(JsonArray rows, String key) {
		List<Integer> l = new java.util.ArrayList<Integer>();
		for (JsonElement e : rows) {
			l.add(e.getAsJsonObject().get(key).getAsInt());
		}
		return l;
	}

	/** An order of its own for the product, paid from the balance and received; returns its OrderID. */
	static int boughtAndReceived(JsonObject me, int product) throws Exception {
		// Fills the cart first, then orders from it with address 1 and balance payment. It reads
		// the newest order back with page size 1 and confirms delivery of its first sub-order.
		TestBackend.call("Order/InsertCart" + token(me), map("CustomerID", id(me), "ProductID", product, "Quantity", 1));
		TestBackend.call("Order/InsertOrder" + token(me), map("CustomerID", id(me), "CustomerAddressID", 1, "ProductIDS", List.of(product),
				"SubOrderType", 1, "PaymentTypeFromAmount", 1));
		JsonObject order = TestBackend.call("Order/GetOrderInfoFromWeb" + token(me), map("CustomerID", id(me), "OrderType", 1, "PageIndex", 1, "PageSize", 1))
				.getAsJsonObject("OrderPageList").getAsJsonArray("Entity").get(0).getAsJsonObject();
		int sub = order.getAsJsonArray("SubOrderList").get(0).getAsJsonObject().get("SubOrderID").getAsInt();
		TestBackend.call("Order/ConfirmTakeDelivery" + token(me), map("SubOrderID", sub));
		return order.getAsJsonObject("Order").get("OrderID").getAsInt();
	}

	/**
	 * Returns the first support fragment of the given type, and fails the test rather than
	 * returning null.
	 */
	static <T extends android.support.v4.app.Fragment> T fragment(Activity a, Class<T> type) {
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * First WebView under root, as found by CatalogueJobsTest.find.
	 */
	static WebView web(View root) {
		return CatalogueJobsTest.find(root, WebView.class);
	}
}
