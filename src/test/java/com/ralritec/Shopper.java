/*
 * Creates customers and orders for each test by sending HTTP requests to the backend through
 * TestBackend.call, and drives screens with taps on dialogs, texts and rows found through Ui.
 * signUp does the actual registration: it captures standard output while the backend sends a
 * validation code, reads that code back out of the captured text, and submits it together with the
 * encoded password. register builds on signUp and can add a default address. order then needs a
 * login result whose customer already has an address. Each UI helper runs the main looper briefly
 * after its click, so that posted work has run before the caller checks the screen.
 */
package com.ralritec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralritec.util.Utils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Steps the cart and order tests share: a customer of their own, taps on what the screen shows. */
final class Shopper {
	/**
	 * register and register(boolean) sign up with this password, so pass it to login to log in as
	 * one of those customers.
	 */
	static final String PASSWORD = "abc12345";

	private Shopper() {
	}

	/**
	 * Builds a request body from alternating keys and values. For example, map("Mobile", phone,
	 * "Type", 1) gives {Mobile=phone, Type=1}. Every even-position argument must be a String. An
	 * odd count throws ArrayIndexOutOfBoundsException when the last key is read. A repeated key
	 * keeps its last value, and no arguments give an empty map.
	 */
	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** Registers a new customer through the backend (the SMS code read back from its log) with a default address; returns the phone. */
	static String register() throws Exception {
		return register(true);
	}

	/**
	 * Uses the default password; address chooses whether a default address is added.
	 */
	static String register(boolean address) throws Exception {
		return register(PASSWORD, address);
	}

	/** As register, with this password and the default address only if asked. */
	static String register(String password, boolean address) throws Exception {
		JsonObject me = signUp(password);
		String phone = me.get("phone").getAsString();
		// The token from sign-up authorises this call, and IsDefault 1 makes this the customer's
		// only default address. order takes the first address of a login result, so a customer
		// registered without one cannot order.
		if (address)
			TestBackend.call("Customer/InsertCustomerAddress?token=" + me.get("token").getAsString(), map("Name", "张三", "MobileNo", phone,
				"ProvinceID", 28, "CityID", 255, "DistrictID", 2278, "Address", "天府大道1号", "IsDefault", 1));
		return phone;
	}

	/** Registers a new customer with this password through the backend, the SMS code read back from its log: {"Customer":…, "token":…, "phone":…}. */
	static JsonObject signUp(String password) throws Exception {
		// A random 11-digit mobile number starting with 15: nextInt is zero-padded to nine digits,
		// so 42 gives 15000000042. If the number is already registered, the backend prints no code
		// and the search below fails with "no SMS code".
		String phone = String.format("15%09d", new Random().nextInt(1000000000));
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The backend server runs in this JVM and prints the code to System.out, so standard
		// output is redirected into a buffer for this one call. Autoflush and UTF-8 match the
		// decoding below.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			TestBackend.call("Customer/SendValidateCode", map("Mobile", phone, "Type", 1));
		} finally {
			// Restored in finally, so a throwing call does not leave the rest of the test's output
			// swallowed.
			System.setOut(out);
		}
		// The exact phone in the pattern picks this customer's line out of any other output that
		// reached the buffer during the call. The phone is digits only, so it needs no quoting.
		Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(log.toString("UTF-8"));
		if (!m.find()) {
			throw new AssertionError("no SMS code for " + phone);
		}
		JsonObject me = TestBackend.call("Customer/InsertCustomerMobile", map("Mobile", phone, "ValidateCode", m.group(1), "Password",
				Utils.md5AndRSA(password)));
		if (me.get("IsError").getAsInt() != 0) {
			throw new AssertionError(me.get("ErrorMessage").getAsString());
		}
		// The phone is not part of the backend's answer, so it is added here for register and the
		// callers.
		me.addProperty("phone", phone);
		return me;
	}

	/** Logs in through the backend: {"Customer":…, "token":…}. */
	static JsonObject login(String phone, String password) throws Exception {
		return TestBackend.call("Customer/GetCustomerLogin", map("Account", phone, "Password", Utils.md5AndRSA(password)));
	}

	/** Like Ui.next, but hands back the controller, to pause and resume the screen. */
	static <T extends Activity> ActivityController<T> open(Activity from) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
		// next started screen. There is no null check as in Ui.next, so if no screen was started
		// this fails with a NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, postCreate, resume and visible, so the screen can be
			// tapped and the controller can pause or resume it later.
			return Robolectric.buildActivity(type, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Places a mall order of one product through the backend as the order screen would (pay: its payment flags); returns the order. */
	static JsonObject order(JsonObject login, int product, int quantity, Object... pay) throws Exception {
		String token = login.get("token").getAsString();
		// Removing this product first makes the cart hold exactly quantity of it, whatever earlier
		// steps added; other products in the cart are left alone.
		TestBackend.call("Order/DeleteCart?token=" + token, map("ProductIDs", Arrays.asList(product), "IsDeleteAll", false));
		TestBackend.call("Order/InsertCart?token=" + token, map("ProductID", product, "Quantity", quantity));
		// pay takes key/value pairs as map does. The fixed fields put below overwrite any pay
		// entry of the same name.
		Map<String, Object> body = map(pay);
		// The first address of the login result's customer. If the customer has no address, get(0)
		// throws IndexOutOfBoundsException.
		body.put("CustomerAddressID", login.getAsJsonObject("Customer").getAsJsonArray("CustomerAddressList").get(0).getAsJsonObject().get("CustomerAddressID"));
		body.put("ProductIDS", Arrays.asList(product));
		body.put("SubOrderType", 1);
		TestBackend.call("Order/InsertOrder?token=" + token, body);
		// InsertOrder's answer is discarded, and the order is read back through
		// OrderJobsTest.newestOrder.
		return OrderJobsTest.newestOrder(token, 1);
	}

	/** The backend's cart lines of the customer. */
	static JsonArray cart(String token) throws Exception {
		// Only the first page of up to 100 lines is read.
		return TestBackend.call("Order/GetCartByCustomerID?token=" + token, map("PageIndex", 1, "PageSize", 100))
				.getAsJsonObject("CartPageList").getAsJsonArray("Entity");
	}

	/** Taps the button of the latest dialog. */
	static void dialog(int button) {
		// Throws NullPointerException if no dialog is shown or the dialog has no such button. The
		// 100 ms settle lets the click's posted work run.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Ui.settle(100);
	}

	/** Text of the latest dialog's view. */
	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Taps the shown view with this text, or the nearest clickable view around it. */
	static void tap(View root, String text) {
		View v = Ui.find(root, text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" shown");
		}
		// Climbs from the label to the nearest ancestor that has a click listener, such as a text
		// inside a clickable row. If no ancestor has one, the loop stops at the root view, since
		// the root's parent is not a View, and the click lands there.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
		Ui.settle(100);
	}

	/** Whether a shown text holds this part. */
	static boolean shows(Activity a, String part) {
		// A substring match over every shown text, unlike the exact match of Ui.find.
		for (String t : Ui.texts(a)) {
			if (t.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** The view with this id in the row that shows the text. */
	static View inRow(View root, String text, int id) {
		View row = Ui.find(root, text);
		// findViewById searches a view and all its descendants, so the first ancestor that finds
		// the id is the row that holds the text. If the text is not shown this throws
		// NullPointerException. If no ancestor holds the id, the cast fails once the parent is no
		// longer a View.
		while (row.findViewById(id) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(id);
	}
}
