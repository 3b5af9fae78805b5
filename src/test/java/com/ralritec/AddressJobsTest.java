/*
 * Robolectric UI tests that drive a fresh customer's delivery-address flows through the real
 * activities and check the results against the backend reached through TestBackend. Each test
 * first calls start or openList. These register a customer, seed addresses with the returned
 * token, launch MainActivity and log in. Only then are the shared fields phone, token and main
 * set, so addresses() and main must not be used before that. The steps then tap visible texts,
 * read toasts, dialogs and list texts, and finally fetch the stored address list to confirm what
 * the server kept.
 */
package com.ralritec;

import static com.ralritec.Shopper.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cailongwang.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralritec.activity.UserAddressActivity;
import com.ralritec.activity.UserAddressEditorActivity;
import com.ralritec.util.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** A fresh customer's delivery addresses, from the personal tab. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
	/**
	 * Used both for signing up and for logging in, so the two always match.
	 */
	static final String PASSWORD = "pw1234";
	String phone;
	String token;
	MainActivity main;

	@Test
	public void listShowsTheDefaultAddressFirst() throws Exception {
		// Only the second address has IsDefault 1, yet it must be listed first; as the assertions
		// show, district 2278 with community 68 renders on two lines, and 2280 with a street
		// renders on one.
		UserAddressActivity list = openList(address("张三", 2280, 0, "二环路1号", 0), address("李四", 2278, 68, "", 1));
		List<String> texts = Ui.texts(list);
		assertTrue(texts.indexOf("李四") < texts.indexOf("张三"));
		assertTrue(texts.contains("四川省成都市武侯区\n棕北小区"));
		assertTrue(texts.contains("四川省成都市青羊区二环路1号"));
		// Exactly one row may show the default label.
		assertEquals(1, texts.stream().filter("默认地址"::equals).count());
	}

	@Test
	public void addAnAddressInACommunity() throws Exception {
		UserAddressActivity list = openList();
		tap(list, "新增地址");
		UserAddressEditorActivity editor = Ui.next(list);
		type(editor, R.id.name, "王五");
		type(editor, R.id.phone, "13712345678");
		pickRegion(editor, "四川省", "成都市", "武侯区");
		tap(editor, "所在小区");
		Activity plot = Ui.next(editor);
		tap(plot, "玉林小区");
		Ui.returnTo(editor, plot);
		assertTrue(Ui.texts(editor).contains("玉林小区"));
		tap(editor, "保存");
		// Saving is asynchronous, so the test waits for the editor to finish before reading the
		// toast.
		Ui.waitFor(editor::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The list is checked only after a pause/resume cycle, as when a user comes back to it.
		resume(list);
		assertTrue(Ui.texts(list).contains("四川省成都市武侯区\n玉林小区"));
		JsonObject a = addresses().get(0).getAsJsonObject();
		assertEquals("王五", a.get("Name").getAsString());
		assertEquals(67, a.get("CommunityID").getAsInt());
		// The customer's only address is stored as the default.
		assertEquals(1, a.get("IsDefault").getAsInt());
	}

	@Test
	public void editAnAddressToAStreetAddress() throws Exception {
		UserAddressActivity list = openList(address("赵六", 2278, 67, "", 1));
		row(list, "赵六").findViewById(R.id.editor).performClick();
		UserAddressEditorActivity editor = Ui.next(list);
		assertTrue(Ui.texts(editor).contains("四川省成都市武侯区"));
		pickRegion(editor, "四川省", "成都市", "青羊区");
		type(editor, R.id.address, "草市街9号");
		tap(editor, "保存");
		Ui.waitFor(editor::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		resume(list);
		assertTrue(Ui.texts(list).contains("四川省成都市青羊区草市街9号"));
		JsonObject a = addresses().get(0).getAsJsonObject();
		assertEquals(2280, a.get("DistrictID").getAsInt());
		// Switching to a street address must clear the community to 0 on the server.
		assertEquals(0, a.get("CommunityID").getAsInt());
		assertEquals("草市街9号", a.get("Address").getAsString());
	}

	@Test
	public void deleteAnAddressAfterConfirming() throws Exception {
		UserAddressActivity list = openList(address("孙七", 2280, 0, "一号", 0), address("周八", 2280, 0, "二号", 1));
		row(list, "孙七").findViewById(R.id.delete).performClick();
		// Gives the confirmation dialog time to appear before it is read.
		Ui.settle(100);
		TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tip_dialog_content);
		assertEquals("确定删除地址吗?", msg.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.select_sure).performClick();
		Ui.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The row disappears only after the success toast, so this waits for it separately.
		Ui.waitFor(() -> !Ui.texts(list).contains("孙七"));
		assertTrue(Ui.texts(list).contains("周八"));
		assertEquals(1, addresses().size());
	}

	@Test
	public void setTheDefaultAddress() throws Exception {
		UserAddressActivity list = openList(address("吴九", 2280, 0, "一号", 0), address("郑十", 2280, 0, "二号", 1));
		row(list, "吴九").findViewById(R.id.setDefault).performClick();
		Ui.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		List<String> texts = Ui.texts(list);
		// The new default moves to the top of the list.
		assertTrue(texts.indexOf("吴九") < texts.indexOf("郑十"));
		assertEquals(View.VISIBLE, row(list, "吴九").findViewById(R.id.isDefault).getVisibility());
		for (JsonElement e : addresses()) {
			JsonObject a = e.getAsJsonObject();
			assertEquals(a.get("Name").getAsString().equals("吴九") ? 1 : 0, a.get("IsDefault").getAsInt());
		}
	}

	@Test
	public void chooseTheAddressForAnOrder() throws Exception {
		// Uses start rather than openList because this flow enters through the home tab and a
		// product, not the personal tab.
		start(address("冯一", 2280, 0, "一号", 1), address("陈二", 2279, 69, "", 0));
		main.findViewById(R.id.main_tab_home).performClick();
		Ui.waitFor(() -> Ui.find(main.getWindow().getDecorView(), "土鸡蛋 30枚") != null);
		tap(main, "土鸡蛋 30枚");
		Activity detail = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(detail).contains("立即购买"));
		tap(detail, "立即购买");
		// Tapping 立即购买 shows a popup window; its go_order view confirms and starts the order
		// screen.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.go_order).performClick();
		Ui.waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
		Activity order = Ui.next(detail);
		assertTrue(Ui.texts(order).contains("四川省成都市青羊区一号"));
		// The order shows the default address's name, and tapping it opens the address list as a
		// chooser.
		tap(order, "冯一");
		UserAddressActivity choose = Ui.next(order);
		Ui.waitFor(() -> Ui.texts(choose).contains("陈二"));
		tap(choose, "陈二");
		Ui.waitFor(choose::isFinishing);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		resume(order);
		// Address 陈二 (district 2279, community 69) renders as 锦江区望江小区.
		assertTrue(Ui.texts(order).contains("四川省成都市锦江区望江小区"));
		for (JsonElement e : addresses()) {
			JsonObject a = e.getAsJsonObject();
			assertEquals(a.get("Name").getAsString().equals("陈二") ? 1 : 0, a.get("IsDefault").getAsInt());
		}
	}

	@Test
	public void editorChecksItsInput() throws Exception {
		UserAddressActivity list = openList();
		tap(list, "新增地址");
		UserAddressEditorActivity editor = Ui.next(list);
		// The checks fire in a fixed order: required fields, then region, then community or
		// street, then phone validity last, so the phone "12345" is rejected only once everything
		// else is filled.
		save(editor, "请输入必填信息");
		type(editor, R.id.name, "钱一");
		save(editor, "请输入必填信息");
		type(editor, R.id.phone, "12345");
		save(editor, "请至少选择省市区");
		pickRegion(editor, "四川省", "成都市", "武侯区");
		save(editor, "请选择小区或填写详细地址");
		tap(editor, "所在小区");
		Activity plot = Ui.next(editor);
		// Choosing "no community" fills the field but does not count as a community.
		tap(plot, "没有我的小区?");
		Ui.returnTo(editor, plot);
		assertTrue(Ui.texts(editor).contains("没有我的小区"));
		save(editor, "请选择小区或填写详细地址");
		type(editor, R.id.address, "玉林北路3号");
		save(editor, "请输入有效手机号码");
		assertEquals(0, addresses().size());
	}

	@Test
	public void deleteAndEditFailWhenTheServerRefuses() throws Exception {
		start(address("褚三", 2280, 0, "三号", 1));
		// With an invalid token the list still shows the address, but the delete and save requests
		// are refused.
		ACache.get(main).put("token", "expired");
		main.findViewById(R.id.tv_personal_addr_manage).performClick();
		UserAddressActivity list = Ui.next(main);
		Ui.waitFor(() -> Ui.texts(list).contains("褚三"));
		row(list, "褚三").findViewById(R.id.delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.select_sure).performClick();
		Ui.waitFor(() -> "删除失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
		row(list, "褚三").findViewById(R.id.editor).performClick();
		UserAddressEditorActivity editor = Ui.next(list);
		type(editor, R.id.address, "四号");
		tap(editor, "保存");
		Ui.waitFor(() -> "保存失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject a = addresses().get(0).getAsJsonObject();
		// The server copy keeps the old street and the address is not deleted.
		assertEquals("三号", a.get("Address").getAsString());
		assertEquals(1, addresses().size());
	}

	// ---- steps ----

	/** Registers a fresh customer with the given addresses and logs in from the start. */
	void start(Map<?, ?>... addresses) throws Exception {
		// Must come first, because the inserts need the token that register stores.
		register();
		for (Map<?, ?> a : addresses) {
			TestBackend.call("Customer/InsertCustomerAddress?token=" + token, a);
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
		Ui.login(c, phone, PASSWORD);
		// Returns only once the region list response is cached, so later steps start from a
		// settled state.
		Ui.waitFor(() -> ACache.get(main).getAsObject("GetChinaRegionListResponse") != null);
	}

	/** As start, then opens 地址管理 from the personal tab. */
	UserAddressActivity openList(Map<?, ?>... addresses) throws Exception {
		start(addresses);
		main.findViewById(R.id.tv_personal_addr_manage).performClick();
		UserAddressActivity list = Ui.next(main);
		// Waits until the adapter holds exactly the seeded count, e.g. 0 for openList(), so the
		// list has finished loading.
		Ui.waitFor(() -> list.findViewById(R.id.list_address) != null
				&& ((AdapterView<?>) list.findViewById(R.id.list_address)).getCount() == addresses.length);
		Ui.settle(100);
		return list;
	}

	void register() throws Exception {
		JsonObject me = Shopper.signUp(PASSWORD);
		phone = me.get("phone").getAsString();
		token = me.get("token").getAsString();
	}

	/**
	 * Every address gets the same phone, province 28 and city 255. A community of 0 leaves
	 * CommunityID out, making a street address: address("张三", 2280, 0, "二环路1号", 0) has no
	 * CommunityID key.
	 */
	static Map<String, Object> address(String name, int district, int community, String street, int isDefault) {
		Map<String, Object> a = map("Name", name, "MobileNo", "13700000000", "Address", street, "IsDefault", isDefault, "ProvinceID", 28,
				"CityID", 255, "DistrictID", district);
		if (community != 0) {
			a.put("CommunityID", community);
		}
		return a;
	}

	JsonArray addresses() throws Exception {
		return TestBackend.call("Customer/GetCustomerAddressList?token=" + token, map("Status", 1)).getAsJsonArray("CustomerAddressList");
	}

	/** Picks province, city and district in the region picker and hands the choice back. */
	static void pickRegion(Activity editor, String... names) {
		tap(editor, "所在地区");
		Activity picker = Ui.next(editor);
		for (String n : names) {
			// Each level of the picker loads after the previous tap, so it settles before tapping
			// the next name.
			Ui.settle(50);
			tap(picker, n);
		}
		Ui.returnTo(editor, picker);
		// The editor shows the three names joined without separators, e.g. 四川省成都市武侯区.
		assertTrue(Ui.texts(editor).contains(names[0] + names[1] + names[2]));
	}

	static void save(Activity editor, String message) {
		tap(editor, "保存");
		// Validation toasts appear at once, so no wait is needed before reading them.
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void resume(Activity a) {
		// Pause then resume, so the activity's resume work runs as if the user had returned.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		Ui.settle(100);
	}

	/** Taps the shown text as a user would: the nearest clickable view holding it, or its list row. */
	static void tap(Activity a, String text) {
		tap(a.getWindow().getDecorView(), text);
	}

	/**
	 * Fails the test at once with the missing text, instead of a null pointer later.
	 */
	static void tap(View root, String text) {
		View v = Ui.find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" shown");
		}
		// Climbs from the text view to the first clickable ancestor. List rows are reached through
		// their AdapterView, which gets an item click at the row's position, since the row itself
		// need not be clickable.
		while (!v.isClickable()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int p = list.getPositionForView(v);
				list.performItemClick(v, p, list.getItemIdAtPosition(p));
				Ui.settle(50);
				return;
			}
			v = (View) v.getParent();
		}
		v.performClick();
		Ui.settle(50);
	}

	/** The list row that shows the text. */
	static View row(Activity a, String text) {
		View v = Ui.find(a.getWindow().getDecorView(), text);
		// Climbs until the view's parent is the AdapterView, so the returned view is the whole
		// row; its buttons can then be found by id.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		return v;
	}
}
