// Stand-in for the app's backend server: its in-memory store, seeded from seed.json, and the helpers the
// endpoint classes share (JSON access, server dates, paging, tokens, account changes).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {
	static final TimeZone TZ = TimeZone.getTimeZone("Asia/Shanghai");
	static final Pattern WCF = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
	static final Pattern REL = Pattern.compile("now([+-]\\d+)d");

	final JsonObject db;
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
	final Map<Integer, JsonObject> boxBindings = new HashMap<>();
	final Random rnd = new Random();
	int nextId = 1000;

	Store(String seedPath) throws Exception {
		db = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)).getAsJsonObject();
		dates(db);
	}

	static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static Fail fail(String msg) {
		return new Fail("E0001", msg);
	}

	// seed dates: "yyyy-MM-dd[ HH:mm]" or "now+Nd" under *Time/*Date/Birthday keys become server dates
	private static void dates(JsonElement e) {
		if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) dates(c);
		if (!e.isJsonObject()) return;
		for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
			String k = en.getKey();
			JsonElement v = en.getValue();
			if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && (k.endsWith("Time") || k.endsWith("Date") || k.equals("Birthday"))) {
				long t = ms(v.getAsString());
				if (t != 0) en.setValue(new JsonPrimitive(wcf(t)));
			} else dates(v);
		}
	}

	static String wcf(long ms) {
		return "/Date(" + ms + "+0800)/";
	}

	static String now() {
		return wcf(System.currentTimeMillis());
	}

	/** Server date, relative seed date or yyyy-MM-dd[ HH:mm[:ss]] to ms; 0 if none. */
	static long ms(String s) {
		if (s == null) return 0;
		Matcher m = WCF.matcher(s);
		if (m.find()) return Long.parseLong(m.group(1));
		m = REL.matcher(s);
		if (m.matches()) return System.currentTimeMillis() + Long.parseLong(m.group(1)) * 86400000L;
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				SimpleDateFormat d = new SimpleDateFormat(f);
				d.setTimeZone(TZ);
				d.setLenient(false);
				if (s.length() == f.length()) return d.parse(s).getTime();
			} catch (Exception ignored) {
			}
		}
		return 0;
	}

	static Calendar cal() {
		return Calendar.getInstance(TZ);
	}

	static String fmt(String pattern, long ms) {
		SimpleDateFormat d = new SimpleDateFormat(pattern);
		d.setTimeZone(TZ);
		return d.format(ms);
	}

	// ---- JSON access ----
	static JsonElement el(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e;
	}

	static int I(JsonObject o, String k) {
		JsonElement e = el(o, k);
		try {
			return e == null ? 0 : e.getAsInt();
		} catch (RuntimeException x) {
			return 0;
		}
	}

	static double D(JsonObject o, String k) {
		JsonElement e = el(o, k);
		try {
			return e == null ? 0 : e.getAsDouble();
		} catch (RuntimeException x) {
			return 0;
		}
	}

	static String S(JsonObject o, String k) {
		JsonElement e = el(o, k);
		return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static JsonObject O(JsonObject o, String k) {
		JsonElement e = el(o, k);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
	}

	static List<JsonObject> L(JsonObject o, String k) {
		List<JsonObject> l = new ArrayList<>();
		JsonElement e = el(o, k);
		if (e != null && e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) l.add(c.getAsJsonObject());
		return l;
	}

	static JsonElement json(Object v) {
		if (v == null) return null;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object c : (Collection<?>) v) a.add(json(c));
			return a;
		}
		return new JsonPrimitive(v.toString());
	}

	/** Builds an object from key/value pairs; null values are left out. */
	static JsonObject jo(Object... kv) {
		return set(new JsonObject(), kv);
	}

	static JsonObject set(JsonObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) {
			JsonElement v = json(kv[i + 1]);
			if (v != null) o.add((String) kv[i], v);
		}
		return o;
	}

	static double r2(double v) {
		return Math.round(v * 100) / 100.0;
	}

	// ---- tables ----
	JsonArray t(String name) {
		if (!db.has(name)) db.add(name, new JsonArray());
		return db.getAsJsonArray(name);
	}

	List<JsonObject> where(String table, Predicate<JsonObject> p) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : t(table)) if (p.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
		return l;
	}

	JsonObject get(String table, String key, int id) {
		List<JsonObject> l = where(table, o -> I(o, key) == id);
		return l.isEmpty() ? null : l.get(0);
	}

	JsonObject must(String table, String key, int id, String msg) {
		JsonObject o = get(table, key, id);
		if (o == null) throw fail(msg);
		return o;
	}

	void removeIf(String table, Predicate<JsonObject> p) {
		for (Iterator<JsonElement> it = t(table).iterator(); it.hasNext();) if (p.test(it.next().getAsJsonObject())) it.remove();
	}

	JsonObject add(String table, JsonObject o) {
		t(table).add(o);
		return o;
	}

	synchronized int id() {
		return nextId++;
	}

	String digits(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append(rnd.nextInt(10));
		return b.toString();
	}

	String no(String prefix) {
		return prefix + fmt("yyyyMMddHHmmss", System.currentTimeMillis()) + id();
	}

	static JsonObject page(List<? extends JsonElement> rows, Req r) {
		int size = Math.max(1, r.i("PageSize", 10)), idx = Math.max(1, r.i("PageIndex", 1));
		JsonArray a = new JsonArray();
		for (int i = (idx - 1) * size; i < Math.min(rows.size(), idx * size); i++) a.add(rows.get(i));
		return jo("Total", rows.size(), "Entity", a);
	}

	static double[] lngLat(String s) {
		String[] p = s == null ? new String[0] : s.split(",");
		return p.length < 2 ? null : new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
	}

	/** Metres between two lng/lat points. */
	static double dist(double lng1, double lat1, double lng2, double lat2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a)));
	}

	// ---- customers ----
	JsonObject customerByAccount(String account) {
		List<JsonObject> l = where("customers", c -> account != null && (account.equals(S(c, "Account")) || account.equals(S(c, "Mobile"))));
		return l.isEmpty() ? null : l.get(0);
	}

	String login(Req r, JsonObject c) {
		String token = Long.toHexString(rnd.nextLong()) + Long.toHexString(rnd.nextLong());
		tokens.put(token, I(c, "CustomerID"));
		c.addProperty("LastLoginDate", now());
		r.headers.put("__WCFCONTEXT", token);
		return token;
	}

	/** The customer of the request's token; E0008 when the token is unknown or the body names someone else. */
	JsonObject me(Req r) {
		Integer id = tokens.get(r.q.get("token"));
		if (id == null || (r.has("CustomerID") && r.i("CustomerID", 0) != id)) throw new Fail("E0008", "Token过期,请重新登录");
		return get("customers", "CustomerID", id);
	}

	/** The locker the customer scanned within the last 30 minutes. */
	JsonObject boundBox(JsonObject c) {
		JsonObject bind = boxBindings.get(I(c, "CustomerID"));
		if (bind == null || System.currentTimeMillis() - D(bind, "Time") > 1800000) throw fail("身份验证过期，请重新扫描二维码");
		return get("smartBoxes", "SmartBoxID", I(bind, "SmartBoxID"));
	}

	List<JsonObject> favorites(int customerId, int type) {
		return where("favorites", f -> I(f, "CustomerID") == customerId && I(f, "Type") == type && I(f, "IsDeleted") == 0);
	}

	JsonObject customerJson(JsonObject c) {
		int id = I(c, "CustomerID");
		JsonObject o = c.deepCopy();
		o.remove("Password");
		return set(o, "CustomerType", get("customerTypes", "CustomerTypeID", I(c, "CustomerTypeID")),
				"ProductCount", favorites(id, 2).size(), "ShopCount", favorites(id, 1).size(), "ShopNearbyCount", favorites(id, 3).size(),
				"ReportShopCount", where("reports", x -> I(x, "CustomerID") == id).size(),
				"CustomerAddressList", where("addresses", a -> I(a, "CustomerID") == id && I(a, "Status") == 1 && I(a, "Type") == 0));
	}

	/** Changes a customer's account (1 balance = Amount then Vouchers, 2 Point, 3 Coin) and writes a log row. */
	void change(JsonObject c, int account, double delta, String desc, String remark, String tradeNo) {
		delta = r2(delta);
		if (delta == 0) return;
		String f = account == 1 ? "Amount" : account == 2 ? "Point" : "Coin";
		double before = D(c, f) + (account == 1 ? D(c, "Vouchers") : 0);
		if (account == 1 && delta < 0 && D(c, "Amount") + delta < 0) {
			c.addProperty("Vouchers", r2(D(c, "Vouchers") + D(c, "Amount") + delta));
			c.addProperty("Amount", 0);
		} else c.addProperty(f, r2(D(c, f) + delta));
		int io = delta > 0 ? 1 : 2;
		add("logs", jo("CustomerOutInLogID", id(), "CustomerID", I(c, "CustomerID"), "AccountType", account, "CreateTime", now(),
				"Amount", Math.abs(delta), "AmountBefore", before, "AmountAfter", r2(before + delta), "Remark", remark, "TradeNo", tradeNo,
				"InOutType", io, "LogType", io, "Account", S(c, "Account"), "Description", desc));
	}

	double balance(JsonObject c) {
		return r2(D(c, "Amount") + D(c, "Vouchers"));
	}

	/** Order string handed to the app's Alipay stand-in (which answers unpaid). */
	static String alipaySign(String tradeNo, String subject, double amount) {
		// The sign is empty, which the real Alipay SDK rejects; only the stub PayTask, which
		// ignores orderInfo, takes this string.
		return "partner=\"2088000000000000\"&out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject + "\"&total_fee=\"" + String.format("%.2f", amount)
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&sign_type=\"RSA\"&sign=\"\"";
	}
}
