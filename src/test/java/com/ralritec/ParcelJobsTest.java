/*
 * Finds through the backend an online order in status 6 that has a sub-order with delivery mode 3.
 * It then opens that order from the personal page's online-order list and follows its logistics
 * button to the tracking page. There it checks the carrier, waybill number and tracking entries
 * shown. When several orders match, the loop keeps the last one, and its number is what both the
 * list wait and the row lookup key on.
 */
package com.ralritec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.cailongwang.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralritec.activity.LogisticsActivity;
import com.ralritec.activity.OrderCommonAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ParcelJobsTest {

	@Test
	public void trackTheParcelOfAShippedSubOrder() throws Exception {
		TestBackend.start();
		String token = Shopper.login("13800000000", "123456").get("token").getAsString();
		JsonObject shipped = null;
		for (JsonElement e : TestBackend.call("Order/GetOrderInfoFromWeb?token=" + token, Shopper.map("OrderType", 1, "OrderStatus", 6, "PageIndex", 1, "PageSize", 8))
				.getAsJsonObject("OrderPageList").getAsJsonArray("Entity")) {
			for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("SubOrderList")) {
				if (sub.getAsJsonObject().get("DeliveryMode").getAsInt() == 3) {
					shipped = e.getAsJsonObject();
				}
			}
		}
		String no = MyOrdersJobsTest.no(shipped);
		MainActivity main = MyOrdersJobsTest.personal("13800000000", "123456", R.id.tv_personal_order_online);
		OrderCommonAct orders = Ui.next(main);
		orders.findViewById(R.id.rbtn_order_wait_take_delivery).performClick();
		Ui.waitFor(() -> MyOrdersJobsTest.shownOrders(orders).contains(no));
		// The row is picked by order number and shop name. Its left button must read 查看物流 before
		// it is pressed.
		Button look = (Button) MyOrdersJobsTest.row(orders, no, "海之味水产").findViewById(R.id.btn_order_left);
		assertEquals("查看物流", look.getText().toString());
		look.performClick();
		LogisticsActivity parcel = Ui.next(orders);
		// The waybill number appearing marks the tracking page as loaded. The whole text list is
		// the failure message.
		Ui.waitFor(() -> Ui.texts(parcel).contains("SF1234567890"));
		assertTrue(Ui.texts(parcel).toString(), Ui.texts(parcel).containsAll(Arrays.asList("物流公司: ", "顺丰速运", "运单编号: ", "【成都】顺丰速运 已收取快件",
				"【成都武侯营业部】正在派件，派件员：张师傅 13700000000", "2015-08-02 08:05:00")));
	}
}
