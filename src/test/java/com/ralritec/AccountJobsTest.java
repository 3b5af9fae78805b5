/*
 * Robolectric tests drive the account screens from MainActivity against TestBackend. They cover
 * logging in, registering and resetting a password with an SMS code, editing the profile, topping
 * up, and reading histories, messages and reports, followed by validation and error paths. Each
 * test starts the backend and a fresh MainActivity in start(), then acts through helpers that find
 * views by id or by visible text and wait with Ui.settle and Ui.waitFor. Results are confirmed on
 * screen and also by querying the backend directly with login tokens. System.out is teed once into
 * LOG so sms() can read back the codes printed after a mark taken before each request.
 */
package com.ralritec;

import static com.ralritec.Shopper.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cailongwang.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralritec.activity.LoginActivity;
import com.ralritec.activity.RegisterActivity;
import com.ralritec.activity.UserFindPasswordActivity;
import com.ralritec.activity.UserTransactionHistoryActivity;
import com.ralritec.entity.CustomerInOutLogList;
import com.ralritec.entity.CustomerLoginResponse;
import com.ralritec.entity.InsertCartsRequest;
import com.ralritec.util.ACache;
import com.ralritec.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The account jobs, each from the app's start, then the checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Password of every customer made by newCustomer(); token(phone) and id(phone) rely on it.
	 */
	static final String PSW = "abc12345";
	/**
	 * All console output since the tee was installed. It is shared by every test, so sms() only
	 * reads the part after its own mark.
	 */
	static final StringBuffer LOG = new StringBuffer();
	static boolean teed;
	ActivityController<MainActivity> c;
	MainActivity main;

	@Before
	public void start() {
		TestBackend.start();
		if (!teed) {
			teed = true;
			final PrintStream out = System.out;
			// Each write goes both to the original console stream and into LOG.
			System.setOut(new PrintStream(new OutputStream() {
				// The single-byte write casts each byte to a char, while the array write decodes
				// the slice as UTF-8.
				public void write(int b) {
					out.write(b);
					LOG.append((char) b);
				}

				public void write(byte[] b, int o, int n) {
					out.write(b, o, n);
					LOG.append(new String(b, o, n, StandardCharsets.UTF_8));
				}
			}, true));
		}
		// setup() runs create, start, postCreate, resume and visible, so main is on screen before
		// each test body.
		c = Robolectric.buildActivity(MainActivity.class).setup();
		main = c.get();
	}

	// ---- jobs ----

	@Test
	public void logInFromThePersonalTabSyncsTheOfflineCart() throws Exception {
		String phone = newCustomer();
		// An offline cart of two units of product 3, cached under the key the login flow reads.
		// After login the server cart must count 2 and the cache entry must be gone.
		InsertCartsRequest cart = new InsertCartsRequest();
		cart.ProductIDList.add(3);
		cart.QuantityList.add(2);
		ACache.get(main).put("InsertCartsRequest", cart);
		LoginActivity login = openLogin();
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_password, PSW);
		// Tapping 显示 makes the password field a visible-password text field, which the input type
		// flags check.
		tap(login, "显示");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) login.findViewById(R.id.login_password)).getInputType());
		login.findViewById(R.id.btn_login).performClick();
		// Only a successful login finishes LoginActivity, so waiting for that also waits for the
		// server's answer.
		Ui.waitFor(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// back() brings main to the front and resumes it; the personal tab should then show the
		// phone and 个人中心.
		back(login);
		Ui.waitFor(() -> Ui.texts(main).contains(phone) && Ui.texts(main).contains("个人中心"));
		// Fetching the customer with the token the app cached shows that the token is valid for
		// this very account.
		JsonObject me = TestBackend.call("Customer/GetCustomer/" + id(phone) + "?token=" + ACache.get(main).getAsString("token"), null);
		assertEquals(phone, me.getAsJsonObject("Customer").get("Account").getAsString());
		assertEquals(2, TestBackend.call("Order/GetCartAllProductCount/" + id(phone) + "?token=" + token(phone), null).get("Number").getAsInt());
		assertNull(ACache.get(main).getAsObject("InsertCartsRequest"));
	}

	@Test
	public void registerWithAnSmsCodeAndAnInviter() throws Exception {
		LoginActivity login = openLogin();
		tap(login, "注册新用户");
		RegisterActivity reg = Ui.next(login);
		String phone = freshPhone();
		type(reg, R.id.register_phone, phone);
		// LOG length before the code is requested. sms() searches only text written after it, so a
		// code printed earlier, for this or another phone, is never matched.
		int mark = LOG.length();
		reg.findViewById(R.id.register_identifying_code_btn).performClick();
		String code = sms(phone, mark);
		// Once the code is sent, the button turns into a countdown whose label ends in s后重发.
		Ui.waitFor(() -> text(reg, R.id.register_identifying_code_btn).endsWith("s后重发"));
		type(reg, R.id.register_identifying_code, code);
		type(reg, R.id.register_password, PSW);
		type(reg, R.id.register_confirm_password, PSW);
		// The inviter is the existing account 13800000000, whose customer id, 1, the new account
		// must store as InvertID.
		type(reg, R.id.inviter_mobile, "13800000000");
		assertTrue(reg.findViewById(R.id.btn_register).isEnabled());
		reg.findViewById(R.id.btn_register).performClick();
		Ui.waitFor(reg::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// RegisterActivity has finished, so login is brought back in front before back() returns
		// to main.
		Ui.returnTo(login, reg);
		back(login);
		Ui.waitFor(() -> Ui.texts(main).contains(phone));
		assertEquals(1, customer(phone, PSW).get("InvertID").getAsInt());
	}

	@Test
	public void resetAForgottenPasswordBySms() throws Exception {
		String phone = newCustomer();
		LoginActivity login = openLogin();
		tap(login, "忘记密码?");
		UserFindPasswordActivity find = Ui.next(login);
		type(find, R.id.register_phone, phone);
		int mark = LOG.length();
		find.findViewById(R.id.register_identifying_code_btn).performClick();
		type(find, R.id.register_identifying_code, sms(phone, mark));
		type(find, R.id.register_password, "new12345");
		type(find, R.id.register_confirm_password, "new12345");
		find.findViewById(R.id.submit).performClick();
		// Confirming the success dialog is what finishes the screen, checked right after.
		tapDialog("密码修改成功，请登录", "确定");
		assertTrue(find.isFinishing());
		assertEquals(0, login(phone, "new12345").get("IsError").getAsInt());
		// The new password logs in with IsError 0, and the old one is refused with ErrorCode
		// C10002.
		assertEquals("C10002", login(phone, PSW).get("ErrorCode").getAsString());
	}

	@Test
	public void changePasswordFromTheProfile() throws Exception {
		String phone = newCustomer();
		Ui.login(c, phone, PSW);
		Activity info = open(main, R.id.tv_personal_account_manage);
		tap(info, "修改登录密码");
		Activity mod = Ui.next(info);
		type(mod, R.id.modify_old_password, PSW);
		type(mod, R.id.modify_new_password, "new12345");
		type(mod, R.id.modify_confirm_password, "new12345");
		mod.findViewById(R.id.submit).performClick();
		tapDialog("修改成功", "确定");
		assertTrue(mod.isFinishing());
		// After success the screen clears the old-password field.
		assertEquals("", text(mod, R.id.modify_old_password));
		assertEquals(0, login(phone, "new12345").get("IsError").getAsInt());
	}

	@Test
	public void personalCentreShowsTheAccountSummary() throws Exception {
		Ui.login(c, "13800000000", "123456");
		JsonObject me = customer("13800000000", "123456");
		// two() adds Vouchers into Amount before formatting, so the 余额 label shows both together.
		// Each summary value appears as the value, a newline, then its label.
		Ui.waitFor(() -> {
			List<String> t = Ui.texts(main);
			return t.contains("13800000000") && t.contains(me.getAsJsonObject("CustomerType").get("Name").getAsString())
					&& t.contains(two(me, "Amount") + "\n余额") && t.contains(two(me, "Coin") + "\n现金券")
					&& t.contains(two(me, "Coupons") + "\n抵用券") && t.contains(me.get("ProductCount").getAsInt() + "\n关注商品");
		});
	}

	@Test
	public void editEmailBirthdaySexAndPickCode() throws Exception {
		String phone = newCustomer();
		Ui.login(c, phone, PSW);
		Activity info = open(main, R.id.tv_personal_account_manage);
		// Save starts hidden; the test clicks it only after making edits.
		assertEquals(View.GONE, info.findViewById(R.id.save).getVisibility());
		tap(info, "性别");
		// popup() returns the most recently shown PopupWindow, here the sex picker.
		popup().getContentView().findViewById(R.id.tx_select_women).performClick();
		// Gives the closing popup and its delayed work time to run before the next row is tapped.
		Ui.settle(300);
		tap(info, "邮箱");
		Dialog email = ShadowDialog.getLatestDialog();
		((EditText) email.findViewById(R.id.code_input)).setText("me@example.com");
		email.findViewById(R.id.select_sure).performClick();
		tap(info, "生日");
		// The birthday dialog is confirmed with its preset date, which is read back from the
		// screen later.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
		String oldCode = text(info, R.id.user_info_takepassword);
		tap(info, "提货密码");
		// Tapping 提货密码 produces a new six-digit pick code. Waiting for a value that differs from
		// the old one ensures the code read next is the new one.
		Ui.waitFor(() -> text(info, R.id.user_info_takepassword).matches("\\d{6}") && !text(info, R.id.user_info_takepassword).equals(oldCode));
		String code = text(info, R.id.user_info_takepassword), birthday = text(info, R.id.user_info_birthday);
		assertEquals("女", text(info, R.id.tx_sex));
		info.findViewById(R.id.save).performClick();
		Ui.waitFor(info::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JsonObject me = customer(phone, PSW);
		assertEquals("me@example.com", me.get("Email").getAsString());
		// Choosing 女 is stored on the server as Sex 1.
		assertEquals(1, me.get("Sex").getAsInt());
		assertEquals(code, me.get("PickCode").getAsString());
		// The server's Birthday goes through the app's own date conversion before it is compared
		// with the text shown.
		assertEquals(birthday, Utils.serverDate2DateString(me.get("Birthday").getAsString()));
	}

	@Test
	public void aTapOutsideABottomPopupLiftsTheDimming() throws Exception {
		Ui.login(c, "13800000000", "123456");
		Activity info = open(main, R.id.tv_personal_account_manage);
		// Both rows open bottom popups that dim the window to 0.5. An outside touch must dismiss
		// each one and bring alpha back to 1.
		for (String row : new String[] { "性别", "头像" }) {
			tap(info, row);
			assertEquals(0.5f, info.getWindow().getAttributes().alpha, 0f);
			PopupWindow pop = popup();
			// ACTION_OUTSIDE sent to the popup's root view stands for a touch beyond the popup;
			// PopupWindow reacts to it by dismissing.
			pop.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
			// Advances the main looper by 300 ms, past the 200 ms delay after which
			// PicSelectPopView's dismiss() restores alpha.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
			assertFalse(pop.isShowing());
			assertEquals(row, 1f, info.getWindow().getAttributes().alpha, 0f);
		}
	}

	@Test
	public void changeTheAvatarWithAPhoto() throws Exception {
		String phone = newCustomer();
		Ui.login(c, phone, PSW);
		Activity info = open(main, R.id.tv_personal_account_manage);
		// The photo is expected at /sdcard/contact.jpg. If /sdcard is missing, the first attempt
		// must fail with the 文件不存在 toast, and the directory is then created for the second
		// attempt.
		File sd = new File("/sdcard"), pic = new File(sd, "contact.jpg");
		// Records whether this test creates /sdcard, so the finally block removes the directory
		// only in that case.
		boolean made = !sd.exists();
		try {
			if (made) {
				takePhoto(info);
				Ui.waitFor(() -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
				assertTrue(sd.mkdir());
			}
			takePhoto(info);
			// The backend is polled until the customer has a Logo.
			Ui.waitFor(() -> customer(phone, PSW).has("Logo"));
			String logo = customer(phone, PSW).get("Logo").getAsString();
			assertTrue(logo, logo.contains("/Upload/") && logo.endsWith(".jpg"));
			// The avatar view must carry the new logo URL as its tag, and the cached login
			// response must hold it too.
			Ui.waitFor(() -> logo.equals(info.findViewById(R.id.personal_face_icon).getTag()));
			assertEquals(logo, ((CustomerLoginResponse) ACache.get(info).getAsObject("CustomerLoginResponse")).Customer.Logo);
		} finally {
			pic.delete();
			if (made) {
				sd.delete();
			}
		}
	}

	@Test
	public void logOutFromTheSettings() throws Exception {
		Ui.login(c, newCustomer(), PSW);
		// Robolectric does not pause main when another activity starts, so it is paused by hand
		// and resumed after the login screen is backed out of.
		c.pause();
		Activity set = open(main, R.id.user_setting);
		tap(set, "退出登录");
		assertTrue(set.isFinishing());
		assertNull(ACache.get(main).getAsString("token"));
		// Logging out starts LoginActivity from main. Backing out of it leaves the home tab
		// checked and the personal tab relabelled 登录/注册.
		LoginActivity login = Ui.next(main);
		login.onBackPressed();
		Ui.returnTo(main, login);
		c.resume();
		assertTrue(((RadioButton) main.findViewById(R.id.main_tab_home)).isChecked());
		assertEquals("登录/注册", text(main, R.id.main_tab_personal));
	}

	@Test
	public void seeAccountBalances() throws Exception {
		Ui.login(c, "13800000000", "123456");
		JsonObject me = customer("13800000000", "123456");
		Ui.waitFor(() -> Ui.texts(main).contains(two(me, "Amount") + "\n余额"));
		Activity acc = open(main, R.id.tv_personal_my_property);
		assertEquals("13800000000", text(acc, R.id.user_account));
		assertEquals(me.getAsJsonObject("CustomerType").get("Name").getAsString(), text(acc, R.id.user_level));
		// Money fields carry a ￥ prefix, and Point is formatted the same way without it.
		assertEquals("￥" + two(me, "Amount"), text(acc, R.id.user_amount));
		assertEquals("￥" + two(me, "Coupons"), text(acc, R.id.user_coupons));
		assertEquals("￥" + two(me, "Coin"), text(acc, R.id.user_coin));
		assertEquals(two(me, "Point"), text(acc, R.id.user_point));
	}

	@Test
	public void topUpWithAlipayMeetsTheUnpaidAnswer() throws Exception {
		String phone = newCustomer();
		Activity charge = openCharge(phone);
		assertTrue(((RadioButton) charge.findViewById(R.id.charge_alipay)).isChecked());
		type(charge, R.id.alipay_money, "50");
		// The payment gets an unpaid answer, so each submit shows 支付失败. 继续充值 keeps the screen
		// open; 联系客服 dials the service number and finishes it.
		charge.findViewById(R.id.btn_user_account).performClick();
		tapDialog("支付失败", "继续充值");
		assertFalse(charge.isFinishing());
		charge.findViewById(R.id.btn_user_account).performClick();
		tapDialog("支付失败", "联系客服");
		Intent dial = shadowOf(charge).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		assertTrue(charge.isFinishing());
		// Neither attempt added money.
		assertEquals(0, customer(phone, PSW).get("Amount").getAsDouble(), 0);
	}

	@Test
	public void redeemACashCard() throws Exception {
		String phone = newCustomer();
		Activity charge = openCharge(phone);
		// charge_money switches the screen to card redemption, where a card password is typed
		// instead of an amount.
		charge.findViewById(R.id.charge_money).performClick();
		type(charge, R.id.charge_password, "CARD050B");
		charge.findViewById(R.id.btn_user_account).performClick();
		tapDialog("充值成功，请注意查收", "确定");
		assertEquals("", text(charge, R.id.charge_password));
		// Redeeming CARD050B must raise Amount to 50, both on the server and in the cached login
		// response.
		assertEquals(50, customer(phone, PSW).get("Amount").getAsDouble(), 0);
		assertEquals(50, ((CustomerLoginResponse) ACache.get(charge).getAsObject("CustomerLoginResponse")).Customer.Amount, 0);
	}

	@Test
	public void seeTransactionHistoryAndARemark() throws Exception {
		Ui.login(c, "13800000000", "123456");
		Activity acc = open(main, R.id.tv_personal_my_property);
		tap(acc, "积分");
		Activity points = Ui.next(acc);
		// The points screen is opened first so its list of entries is cached before the history
		// screen is built.
		Ui.waitFor(() -> Ui.texts(points).contains("注册赠送金币"));
		tap(acc, "交易记录");
		// The history activity is built from the intent the tap started and is only created at
		// first, so its list can be inspected before start and resume run.
		ActivityController<UserTransactionHistoryActivity> h = Robolectric.buildActivity(UserTransactionHistoryActivity.class,
				shadowOf(acc).getNextStartedActivity()).create();
		// before the server answers, the list shown is not the points list the points screen cached
		for (CustomerInOutLogList l : rows(h.get(), R.id.user_transaction_history_list)) {
			assertNotEquals("注册赠送金币", l.Remark);
		}
		Activity history = h.start().postCreate(null).resume().visible().get();
		// The newest entry of account type 1, fetched straight from the backend, gives the remark
		// and description the screen must show.
		JsonObject first = logs("13800000000", "123456", 1).get(0).getAsJsonObject();
		String remark = first.get("Remark").getAsString();
		Ui.waitFor(() -> Ui.texts(history).contains(remark) && Ui.texts(history).contains(first.get("Description").getAsString()));
		assertFalse(Ui.texts(history).contains("注册赠送金币"));
		tap(history, remark);
		// Tapping a remark opens a dialog that repeats it.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(remark));
	}

	@Test
	public void seePointsHistoryWithTotals() throws Exception {
		Ui.login(c, "13800000000", "123456");
		Activity acc = open(main, R.id.tv_personal_my_property);
		tap(acc, "积分");
		Activity points = Ui.next(acc);
		// AccountType 2 is the account the points screen reads. Income and expenditure are shown
		// as the doubles' string form, and their difference with two decimals; for example, 30.0
		// in and 10.0 out show 30.0, 10.0 and 20.00.
		JsonObject totals = TestBackend.call("Customer/GetCaculateCustomerInOutLog?token=" + token("13800000000", "123456"), map("AccountType", 2));
		double in = totals.get("Income").getAsDouble(), out = totals.get("Expenditure").getAsDouble();
		Ui.waitFor(() -> text(points, R.id.in_point).equals(in + "") && text(points, R.id.out_point).equals(out + ""));
		assertEquals(String.format("%.2f", Math.abs(in - out)), text(points, R.id.leave_point));
		for (JsonElement e : logs("13800000000", "123456", 2)) {
			Ui.waitFor(() -> Ui.texts(points).contains(e.getAsJsonObject().get("Remark").getAsString()));
		}
		assertFalse(Ui.texts(points).contains("支付宝充值"));
	}

	@Test
	public void readMessagesFromTheHomePage() throws Exception {
		Ui.login(c, "13800000000", "123456");
		main.findViewById(R.id.main_tab_home).performClick();
		Ui.settle(200);
		main.findViewById(R.id.message).performClick();
		Activity msg = Ui.next(main);
		// Fetches the first page, 8 messages for receiver type 1 and user id 1; each title and
		// content must appear on screen.
		JsonObject page = TestBackend.call("Basic/GetUserMessagePageList?token=" + token("13800000000", "123456"),
				map("PageIndex", 1, "PageSize", 8, "ReceiveUserType", 1, "UserID", 1)).getAsJsonObject("UserMessageList");
		assertTrue(page.getAsJsonArray("Entity").size() > 0);
		for (JsonElement e : page.getAsJsonArray("Entity")) {
			Ui.waitFor(() -> Ui.texts(msg).contains(e.getAsJsonObject().get("Title").getAsString())
					&& Ui.texts(msg).contains(e.getAsJsonObject().get("Content").getAsString()));
		}
	}

	@Test
	public void inviteAFriendSendsTheCodeByTextMessage() throws Exception {
		Ui.login(c, "13800000000", "123456");
		Activity set = open(main, R.id.user_setting);
		tap(set, "邀请好友");
		Activity invite = Ui.next(set);
		assertEquals("邀请小伙伴注册【你的邀请码：000001】", text(invite, R.id.invitation_code_desc1));
		// A seven-digit number is refused with a toast and starts nothing. An eleven-digit one
		// starts an SMS compose intent addressed to it, whose body carries the invite code 000001.
		type(invite, R.id.invitation_code_phonenum, "1390000");
		tap(invite, "发送邀请");
		assertEquals("请输入有效手机号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(invite).getNextStartedActivity());
		type(invite, R.id.invitation_code_phonenum, "13900001111");
		tap(invite, "发送邀请");
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900001111", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("000001"));
	}

	@Test
	public void seeMyReportsAndOneInDetail() throws Exception {
		Ui.login(c, "13800000000", "123456");
		JsonObject r = TestBackend.call("Nearby/GetReportShopPageList?token=" + token("13800000000", "123456"), map("PageIndex", 1, "PageSize", 10))
				.getAsJsonObject("ReportShopPageList").getAsJsonArray("Entity").get(0).getAsJsonObject();
		// The report entry may appear only after the account loads, so its visibility is awaited
		// before the click.
		Ui.waitFor(() -> main.findViewById(R.id.tv_personal_report).isShown());
		Activity list = open(main, R.id.tv_personal_report);
		Ui.waitFor(() -> Ui.texts(list).contains(r.get("ShopName").getAsString()));
		tap(list, r.get("ShopName").getAsString());
		Activity detail = Ui.next(list);
		assertEquals(r.get("Reason").getAsString(), text(detail, R.id.reason));
		assertEquals(r.get("Content").getAsString(), text(detail, R.id.content));
		assertEquals(r.get("ReplyContent").getAsString(), text(detail, R.id.reply));
		// The first report must show its reason, content, reply and the status 已处理.
		assertEquals("已处理", text(detail, R.id.status));
	}

	// ---- checks and error paths ----

	@Test
	public void loginChecksEmptyInputAndWrongPassword() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.btn_login).performClick();
		// With both fields empty, the click only shows a toast.
		assertEquals("请输入输入账号密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_phone, "13800000000");
		// The login button stays unclickable until both phone and password are filled.
		assertFalse(login.findViewById(R.id.btn_login).isClickable());
		type(login, R.id.login_password, "wrong1");
		assertTrue(login.findViewById(R.id.btn_login).isClickable());
		login.findViewById(R.id.btn_login).performClick();
		Ui.waitFor(() -> "用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A failed login caches no token and leaves the screen open.
		assertNull(ACache.get(login).getAsString("token"));
	}

	@Test
	public void registerChecksPhoneCodeInviterAndResend() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		View send = reg.findViewById(R.id.register_identifying_code_btn), ok = reg.findViewById(R.id.btn_register);
		// Ten digits fail the phone check at once, with a toast.
		type(reg, R.id.register_phone, "1380000000");
		send.performClick();
		assertEquals("请输入有效手机号码", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_phone, "13800000000");
		// For a phone that is already registered, a dialog appears instead of a code.
		send.performClick();
		assertTrue(dialogShows("该手机号已注册"));
		String phone = freshPhone();
		type(reg, R.id.register_phone, phone);
		int mark = LOG.length();
		send.performClick();
		String code = sms(phone, mark);
		Ui.settle(200);
		send.performClick();
		// A second send during the countdown is refused with 请稍候再发送.
		assertEquals("请稍候再发送", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_password, PSW);
		type(reg, R.id.register_confirm_password, PSW + "x");
		// Chooses a code that must differ from the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(reg, R.id.register_identifying_code, "000000".equals(code) ? "111111" : "000000");
		// Mismatched passwords keep register disabled even though every field is filled.
		assertFalse(ok.isEnabled());
		type(reg, R.id.register_confirm_password, PSW);
		assertTrue(ok.isEnabled());
		ok.performClick();
		Ui.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(reg, R.id.register_identifying_code, code);
		type(reg, R.id.inviter_mobile, "123");
		ok.performClick();
		// An invalid inviter phone is refused locally. No account is created yet, as the C10002
		// login failure shows.
		assertEquals("请输入有效邀请人电话号码", ShadowToast.getTextOfLatestToast());
		assertEquals("C10002", login(phone, PSW).get("ErrorCode").getAsString());
		// the account is made even when the offline cart cannot be synced, and the user is logged in
		InsertCartsRequest cart = new InsertCartsRequest();
		// Product id 999999 makes the cart sync fail. Both toasts must appear, with the sync
		// failure shown before 登录成功.
		cart.ProductIDList.add(999999);
		cart.QuantityList.add(1);
		ACache.get(reg).put("InsertCartsRequest", cart);
		type(reg, R.id.inviter_mobile, "");
		ok.performClick();
		Ui.waitFor(reg::isFinishing);
		assertTrue(ShadowToast.showedToast("同步失败，请稍后重试"));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, login(phone, PSW).get("IsError").getAsInt());
	}

	@Test
	public void findPasswordChecksPhoneAndUnknownAccount() throws Exception {
		UserFindPasswordActivity find = Robolectric.buildActivity(UserFindPasswordActivity.class).setup().get();
		type(find, R.id.register_phone, "2380000000");
		find.findViewById(R.id.register_identifying_code_btn).performClick();
		assertEquals("请输入有效手机号码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.register_phone, freshPhone());
		find.findViewById(R.id.register_identifying_code_btn).performClick();
		// A phone that is not registered gets a dialog instead of a code.
		assertTrue(dialogShows("该手机号未注册"));
		type(find, R.id.register_identifying_code, "123456");
		type(find, R.id.register_password, PSW);
		type(find, R.id.register_confirm_password, "other123");
		// A mismatched confirmation keeps submit disabled.
		assertFalse(find.findViewById(R.id.submit).isEnabled());
	}

	@Test
	public void changePasswordChecksOldPasswordAndConfirmation() throws Exception {
		String phone = newCustomer();
		Ui.login(c, phone, PSW);
		Activity info = open(main, R.id.tv_personal_account_manage);
		tap(info, "修改登录密码");
		Activity mod = Ui.next(info);
		type(mod, R.id.modify_old_password, "wrong123");
		type(mod, R.id.modify_new_password, "new12345");
		type(mod, R.id.modify_confirm_password, "new12346");
		assertFalse(mod.findViewById(R.id.submit).isEnabled());
		type(mod, R.id.modify_confirm_password, "new12345");
		mod.findViewById(R.id.submit).performClick();
		// A wrong old password brings a dialog. The screen stays open with the new-password field
		// cleared, and the original password still logs in.
		tapDialog("旧密码不正确，或密码格式不对", "确定");
		assertFalse(mod.isFinishing());
		assertEquals("", text(mod, R.id.modify_new_password));
		assertEquals(0, login(phone, PSW).get("IsError").getAsInt());
	}

	@Test
	public void chargeChecksAmountAndUnknownCard() throws Exception {
		String phone = newCustomer();
		Activity charge = openCharge(phone);
		View ok = charge.findViewById(R.id.btn_user_account);
		// Submit stays disabled for an empty amount, for 0, for a lone dot, and after switching to
		// card mode with no card password.
		assertFalse(ok.isEnabled());
		type(charge, R.id.alipay_money, "0");
		assertFalse(ok.isEnabled());
		type(charge, R.id.alipay_money, ".");
		assertFalse(ok.isEnabled());
		charge.findViewById(R.id.charge_money).performClick();
		assertFalse(ok.isEnabled());
		type(charge, R.id.charge_password, "NOSUCHCARD");
		ok.performClick();
		// An unknown card shows 充值失败请稍候重试, clears the card field and leaves the balance at 0.
		tapDialog("充值失败请稍候重试", "确定");
		assertEquals("", text(charge, R.id.charge_password));
		assertEquals(0, customer(phone, PSW).get("Amount").getAsDouble(), 0);
	}

	@Test
	public void profileRejectsAnInvalidEmail() throws Exception {
		String phone = newCustomer();
		Ui.login(c, phone, PSW);
		Activity info = open(main, R.id.tv_personal_account_manage);
		tap(info, "邮箱");
		Dialog email = ShadowDialog.getLatestDialog();
		((EditText) email.findViewById(R.id.code_input)).setText("me@example");
		email.findViewById(R.id.select_sure).performClick();
		assertEquals("请输入有效邮箱", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(info, R.id.user_info_email));
		assertEquals(View.GONE, info.findViewById(R.id.save).getVisibility());
	}

	@Test
	public void newCustomerHasNoReportEntryAndNoMessages() throws Exception {
		Ui.login(c, newCustomer(), PSW);
		// Fixed waits stand in for waitFor here, because these checks look for things that must
		// not appear.
		Ui.settle(500);
		assertFalse(main.findViewById(R.id.tv_personal_report).isShown());
		main.findViewById(R.id.main_tab_home).performClick();
		Ui.settle(200);
		main.findViewById(R.id.message).performClick();
		Activity msg = Ui.next(main);
		Ui.settle(1000);
		assertTrue(Ui.texts(msg).contains("暂无消息!"));
	}

	// ---- helpers ----

	LoginActivity openLogin() {
		// While logged out, the personal tab starts LoginActivity. main is paused by hand here and
		// resumed by back().
		main.findViewById(R.id.main_tab_personal).performClick();
		Ui.settle(100);
		c.pause();
		return Ui.next(main);
	}

	void back(LoginActivity login) {
		// Undoes openLogin: brings main back over login, resumes it and gives it 300 ms to
		// refresh.
		Ui.returnTo(main, login);
		c.resume();
		Ui.settle(300);
	}

	static Activity open(Activity from, int id) {
		// Clicks the view with that id, settles, and returns the activity that Ui.next finds
		// started from the given one.
		from.findViewById(id).performClick();
		Ui.settle(100);
		return Ui.next(from);
	}

	Activity openCharge(String phone) {
		// Logs in, then goes to the property screen and on to its 充值 screen.
		Ui.login(c, phone, PSW);
		Activity acc = open(main, R.id.tv_personal_my_property);
		tap(acc, "充值");
		return Ui.next(acc);
	}

	static void takePhoto(Activity info) {
		tap(info, "头像");
		// Picks the camera in the avatar popup, then checks that an IMAGE_CAPTURE intent was
		// started for a result.
		popup().getContentView().findViewById(R.id.tx_select_camera).performClick();
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// Answers with a 60 by 60 bitmap in the data extra, the form in which a camera app returns
		// a thumbnail.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		Ui.settle(100);
	}

	static PopupWindow popup() {
		// Robolectric keeps only the latest popup, so callers must ask for it right after it
		// opens.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@SuppressWarnings("unchecked")
	static List<CustomerInOutLogList> rows(Activity a, int id) {
		// Keeps only the adapter's CustomerInOutLogList items; other items, or null ones, are
		// skipped.
		ListView l = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		List<CustomerInOutLogList> out = new ArrayList<CustomerInOutLogList>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof CustomerInOutLogList) {
				out.add((CustomerInOutLogList) o);
			}
		}
		return out;
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps what shows the text, or the nearest clickable row around it, as a finger would. */
	static void tap(Activity a, String text) {
		// Ui.find locates a view that shows the text. The loop climbs parents until one has a
		// click listener, so tapping a label inside a clickable row clicks the row; if no ancestor
		// has one, the root gets the click.
		View v = Ui.find(a.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" on " + a.getClass().getSimpleName() + ": " + Ui.texts(a));
		}
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		Ui.settle(100);
	}

	static List<String> texts(View v) {
		// Collects the text of every TextView in the subtree, depth-first with each parent before
		// its children; buttons count as TextViews.
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	static boolean dialogShows(String msg) {
		// Only the latest dialog is checked, and it must be showing. The return value is always
		// true, so any failure comes from waitFor itself.
		Ui.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains(msg);
		});
		return true;
	}

	/** Waits for the dialog that says msg and taps its button. */
	static void tapDialog(String msg, String button) {
		dialogShows(msg);
		// Taps the button in the latest dialog, which must then be dismissed.
		Dialog d = ShadowDialog.getLatestDialog();
		Ui.find(d.getWindow().getDecorView(), button).performClick();
		Ui.settle(100);
		assertFalse(d.isShowing());
	}

	static String two(JsonObject me, String field) {
		// Vouchers are added only for Amount; for example, Amount 40 and Vouchers 9.5 are
		// formatted as 49.5. Any other field is formatted alone.
		double v = me.get(field).getAsDouble() + (field.equals("Amount") ? me.get("Vouchers").getAsDouble() : 0);
		return Utils.getTwoDecimal(v);
	}

	static JsonObject login(String phone, String password) throws Exception {
		// Logs in through the backend, not the UI. Callers read IsError, ErrorCode, token or
		// Customer from the answer.
		return TestBackend.call("Customer/GetCustomerLogin", StartTest.account(phone, password));
	}

	static JsonObject customer(String phone, String password) {
		try {
			// The checked exception is wrapped so this can be called inside waitFor lambdas.
			return login(phone, password).getAsJsonObject("Customer");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String token(String phone, String password) throws Exception {
		return login(phone, password).get("token").getAsString();
	}

	static String token(String phone) throws Exception {
		return token(phone, PSW);
	}

	static int id(String phone) {
		// Works only for accounts whose password is PSW.
		return customer(phone, PSW).get("CustomerID").getAsInt();
	}

	static com.google.gson.JsonArray logs(String phone, String password, int account) throws Exception {
		// The first 20 in-and-out log entries of the given account type.
		return TestBackend.call("Customer/GetCustomerInOutLogPageList?token=" + token(phone, password), map("AccountType", account, "PageIndex", 1, "PageSize", 20))
				.getAsJsonObject("CustomerInOutLogList").getAsJsonArray("Entity");
	}

	static String freshPhone() {
		// 137 followed by eight zero-padded random digits; for example, nextInt returning 4521
		// gives 13700004521.
		return "137" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** The code the backend's SMS stand-in printed for the phone after the log mark. */
	static String sms(String phone, int mark) {
		// The pattern is matched against LOG from the mark onward: first inside waitFor until it
		// appears, then again to pull out the digits. The first match after the mark wins.
		Pattern p = Pattern.compile("SMS code for " + phone + ": (\\d+)");
		Ui.waitFor(() -> p.matcher(LOG.substring(mark)).find());
		Matcher m = p.matcher(LOG.substring(mark));
		m.find();
		return m.group(1);
	}

	/** Registers a customer through the backend (password PSW) and returns the phone. */
	static String newCustomer() throws Exception {
		return Shopper.register(PSW, false);
	}
}
