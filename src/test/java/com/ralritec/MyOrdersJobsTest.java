package com.ralritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cailongwang.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.ralritec.activity.MyOrderActivity;
import com.ralritec.activity.OrderCommonAct;
import com.ralritec.activity.UserCommunityOrderActivity;
import com.ralritec.activity.UserSpotOrderActivity;
import com.ralritec.entity.OrderInfoFromWeb;
import com.ralritec.fragment.OrderCommonFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyOrdersJobsTest {

	/** Logs in through the personal tab and taps one of its entries; returns the main screen. */
	static MainActivity personal(String phone, String password, int entry) {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Ui.login(c, phone, password);
		c.get().findViewById(entry).performClick();
		return c.get();
	}

	static OrderCommonFragment shownList(OrderCommonAct a) {
		return (OrderCommonFragment) a.getSupportFragmentManager().getFragments().stream().filter(f -> f.isVisible()).findFirst().get();
	}

	static ExpandableListView listView(OrderCommonAct a) {
		return ((PullToRefreshExpandableListView) shownList(a).getView().findViewById(R.id.prl_order_common)).getRefreshableView();
	}

	/** Order numbers the shown list holds, in order. */
	static List<String> shownOrders(OrderCommonAct a) {
		List<String> l = new ArrayList<String>();
		ExpandableListView lv = listView(a);
		for (int i = 0; i < lv.getExpandableListAdapter().getGroupCount(); i++) {
			l.add(((OrderInfoFromWeb) lv.getExpandableListAdapter().getGroup(i)).Order.OrderNo);
		}
		return l;
	}

	/** The backend's first page of the customer's orders of a kind, in one state (-1 all). */
	static List<String> serverOrders(String token, int type, int status) throws Exception {
		java.util.Map<String, Object> req = Shopper.map("OrderType", type, "PageIndex", 1, "PageSize", 8);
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
		int g = shownOrders(a).indexOf(orderNo);
		lv.setSelectedGroup(g);
		Ui.settle(100);
		for (int i = 0; i < lv.getChildCount(); i++) {
			long p = lv.getExpandableListPosition(lv.getFirstVisiblePosition() + i);
			if (ExpandableListView.getPackedPositionType(p) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
					&& ExpandableListView.getPackedPositionGroup(p) == g && (shop == null || Shopper.find(lv.getChildAt(i), shop) != null)) {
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
		Object[][] entries = { { "网上商城订单", OrderCommonAct.class, 1 }, { "社区店订单", UserCommunityOrderActivity.class, -1 },
				{ "实体店订单", UserSpotOrderActivity.class, -1 }, { "限时抢购订单", OrderCommonAct.class, 2 }, { "金币兑换订单", OrderCommonAct.class, 3 } };
		for (Object[] e : entries) {
			Shopper.tap(hub.getWindow().getDecorView(), (String) e[0]);
			Intent i = shadowOf(hub).peekNextStartedActivity();
			assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
			assertEquals(e[2], i.getIntExtra("order_type", -1));
		}
		OrderCommonAct coin = Ui.next(hub);
		String token = Shopper.login("13800000000", "123456").get("token").getAsString();
		List<String> server = serverOrders(token, 3, -1);
		Ui.waitFor(() -> shownOrders(coin).equals(server));
		assertTrue(Ui.texts(coin).containsAll(java.util.Arrays.asList("金币兑换订单", "全部", "待收货", "待评价")));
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
		Object[][] tabs = { { R.id.rbtn_order_wait_pay, 0, "待付款" }, { R.id.rbtn_order_wait_take_delivery, 6, "待收货" }, { R.id.rbtn_order_wait_comment, 5, "交易成功" } };
		for (Object[] t : tabs) {
			orders.findViewById((Integer) t[0]).performClick();
			List<String> server = serverOrders(token, 1, (Integer) t[1]);
			assertFalse(server.isEmpty());
			Ui.waitFor(() -> shownOrders(orders).equals(server));
			View r = row(orders, server.get(0), null);
			assertEquals(t[2], ((TextView) r.findViewById(R.id.tv_order_status)).getText().toString());
		}
		shownList(orders).onPullUpToRefresh(null);
		assertEquals("已经没有数据了", ShadowToast.getTextOfLatestToast());
	}
}
