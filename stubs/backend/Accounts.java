// Stand-in for the app's backend server: Customer/* (register with the SMS gateway stand-in, login, profile,
// addresses, favourites, account logs, recharge), Sale/RechargeCashCard and System/UploadImage.
package backend;

import static backend.Store.*;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Accounts {
	final Store s;

	Accounts(Store s) {
		this.s = s;
	}

	public JsonObject Customer_GetCustomerLogin(Req r) {
		JsonObject c = s.customerByAccount(r.s("Account"));
		if (c == null || !S(c, "Password").equalsIgnoreCase(r.s("Password", ""))) throw new Fail("C10002", "用户名或密码不正确");
		if (I(c, "Status") != 1) throw fail("账号已停用");
		s.login(r, c);
		return jo("Customer", s.customerJson(c));
	}

	String mobile(Req r) {
		String m = r.s("Mobile", "");
		if (!m.matches("1\\d{10}")) throw fail("请输入有效手机号码");
		return m;
	}

	/** The SMS gateway stand-in: the code goes to the server log. */
	void sms(String kind, String mobile) {
		String code = s.digits(6);
		s.smsCodes.put(kind + mobile, code);
		System.out.println("SMS code for " + mobile + ": " + code);
	}

	void checkCode(Req r, String kind, String mobile) {
		String code = s.smsCodes.get(kind + mobile);
		if (code == null || !code.equals(r.s("ValidateCode"))) throw fail("验证码错误");
		s.smsCodes.remove(kind + mobile);
	}

	public JsonObject Customer_SendValidateCode(Req r) {
		String m = mobile(r);
		if (s.customerByAccount(m) != null) throw fail("该手机号已注册");
		sms("reg:", m);
		return jo();
	}

	public JsonObject Customer_RetrieveCustomerPasswdSms(Req r) {
		String m = mobile(r);
		if (s.customerByAccount(m) == null) throw fail("该手机号未注册");
		sms("reset:", m);
		return jo();
	}

	public JsonObject Customer_InsertCustomerMobile(Req r) {
		String m = mobile(r);
		if (s.customerByAccount(m) != null) throw fail("该手机号已注册");
		checkCode(r, "reg:", m);
		JsonObject inviter = s.customerByAccount(r.s("InviterMobile"));
		JsonObject c = s.add("customers", jo("CustomerID", s.id(), "Account", m, "Mobile", m, "Password", r.s("Password", "").toLowerCase(),
				"PickCode", s.digits(6), "CustomerTypeID", r.i("CustomerTypeID", 1), "NickName", "", "Sex", -1, "Coin", 0, "Amount", 0, "Point", 0,
				"Coupons", 0, "Vouchers", 0, "Status", 1, "RegistSoure", r.i("RegistSoure", 4), "RegistDate", now(),
				"InvertID", inviter == null ? 0 : I(inviter, "CustomerID")));
		s.login(r, c);
		return jo("Customer", s.customerJson(c));
	}

	public JsonObject Customer_UpdateSmsCustomerPasswd(Req r) {
		String m = mobile(r);
		JsonObject c = s.customerByAccount(m);
		if (c == null) throw fail("该手机号未注册");
		checkCode(r, "reset:", m);
		c.addProperty("Password", r.s("Password", "").toLowerCase());
		return jo();
	}

	public JsonObject Customer_UpdateCustomerPwd(Req r) {
		JsonObject c = s.me(r);
		if (!S(c, "Password").equalsIgnoreCase(r.s("OldPassword", ""))) throw new Fail("C10002", "旧密码不正确");
		c.addProperty("Password", r.s("Password", "").toLowerCase());
		return jo("Customer", s.customerJson(c));
	}

	public JsonObject Customer_GetCustomer(Req r) {
		JsonObject c = s.me(r);
		if (r.arg(0) != I(c, "CustomerID")) throw new Fail("E0008", "Token过期,请重新登录");
		return jo("Customer", s.customerJson(c));
	}

	public JsonObject Customer_UpdateCustomerInfo(Req r) {
		JsonObject c = s.me(r);
		for (String k : new String[] { "NickName", "Mobile", "Email", "PickCode" }) if (r.has(k)) c.addProperty(k, r.s(k));
		for (String k : new String[] { "Sex", "ProvinceID", "CityID", "DistrictID", "CommunityID" }) if (r.has(k)) c.addProperty(k, r.i(k, 0));
		if (ms(r.s("Birthday")) != 0) c.addProperty("Birthday", wcf(ms(r.s("Birthday"))));
		return jo("Customer", s.customerJson(c));
	}

	public JsonObject Customer_GetCustomerPickCode(Req r) {
		s.me(r);
		return jo("PickCode", s.digits(Math.max(1, Math.min(r.i("Length", 6), 12))));
	}

	public JsonObject Customer_UpdateCustomerLogo(Req r) {
		JsonObject c = s.me(r);
		c.addProperty("Logo", r.s("Logo"));
		return jo("Customer", s.customerJson(c));
	}

	// ---- addresses (Type 0 mall, 1 community with lng/lat) ----
	JsonObject addressJson(JsonObject a, JsonObject shop) {
		boolean within = true;
		if (shop != null) {
			double[] p = lngLat(S(shop, "Location"));
			within = dist(D(a, "Longitude"), D(a, "Latitude"), p[0], p[1]) <= D(shop, "DeliveryRang");
		}
		return set(a.deepCopy(), "IsWithin", within);
	}

	public JsonObject Customer_GetCustomerAddressList(Req r) {
		int id = I(s.me(r), "CustomerID"), type = r.i("Type", 0), status = r.i("Status", 1);
		JsonObject shop = r.has("ShopID") ? s.get("nearbyShops", "ShopID", r.i("ShopID", 0)) : null;
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject a : s.where("addresses", a -> I(a, "CustomerID") == id && I(a, "Status") == status && I(a, "Type") == type)) l.add(addressJson(a, shop));
		return jo("CustomerAddressList", l);
	}

	String region(int id) {
		JsonObject g = s.get("regions", "ID", id);
		return g == null ? null : S(g, "Name");
	}

	/** Copies the sent fields onto the address, fills region names, keeps one default per type. */
	JsonObject saveAddress(JsonObject c, JsonObject a, Req r) {
		for (String k : new String[] { "Name", "MobileNo", "Address", "BusinessCircle" }) if (r.has(k)) a.addProperty(k, r.s(k));
		for (String k : new String[] { "Status", "IsDefault", "Type", "ProvinceID", "CityID", "DistrictID", "CommunityID", "BusinessCircleID" })
			if (r.has(k)) a.addProperty(k, r.i(k, 0));
		for (String k : new String[] { "Longitude", "Latitude" }) if (r.has(k)) a.addProperty(k, r.d(k));
		if (S(a, "Name") == null || S(a, "Name").isEmpty() || S(a, "MobileNo") == null) throw fail("请输入必填信息");
		if (!r.has("CommunityID")) {
			a.addProperty("CommunityID", 0);
			a.remove("Community");
		}
		set(a, "Province", region(I(a, "ProvinceID")), "City", region(I(a, "CityID")), "District", region(I(a, "DistrictID")),
				"Community", region(I(a, "CommunityID")));
		if (I(a, "IsDefault") == 1) for (JsonObject o : s.where("addresses", o -> I(o, "CustomerID") == I(c, "CustomerID") && I(o, "Type") == I(a, "Type") && o != a))
			o.addProperty("IsDefault", 0);
		return jo("CustomerAddress", addressJson(a, null));
	}

	public JsonObject Customer_InsertCustomerAddress(Req r) {
		JsonObject c = s.me(r);
		JsonObject a = jo("CustomerAddressID", s.id(), "CustomerID", I(c, "CustomerID"), "Type", 0, "Status", 1, "IsDefault", 0);
		JsonObject out = saveAddress(c, a, r);
		s.add("addresses", a);
		return out;
	}

	JsonObject myAddress(JsonObject c, int id) {
		JsonObject a = s.get("addresses", "CustomerAddressID", id);
		if (a == null || I(a, "CustomerID") != I(c, "CustomerID")) throw fail("地址不存在");
		return a;
	}

	public JsonObject Customer_UpdateCustomerAddress(Req r) {
		JsonObject c = s.me(r);
		Req in = r.inner("CustomerAddress");
		in.body.remove("CustomerID");
		return saveAddress(c, myAddress(c, in.i("CustomerAddressID", 0)), in);
	}

	public JsonObject Customer_DeleteCustomerAddress(Req r) {
		JsonObject a = myAddress(s.me(r), r.arg(0));
		a.addProperty("Status", 0);
		a.addProperty("IsDefault", 0);
		return jo();
	}

	public JsonObject Customer_UpdateCustomerAddressIsDefault(Req r) {
		JsonObject c = s.me(r);
		JsonObject a = myAddress(c, r.i("CustomerAddressID", 0));
		for (JsonObject o : s.where("addresses", o -> I(o, "CustomerID") == I(c, "CustomerID") && I(o, "Type") == I(a, "Type"))) o.addProperty("IsDefault", o == a ? 1 : 0);
		return jo("CustomerAddress", addressJson(a, null));
	}

	// ---- favourites (Type 1 online shop, 2 product, 3 nearby shop) ----
	public JsonObject Customer_GetFavoriteShopList(Req r) {
		JsonObject c = s.me(r);
		boolean nearby = r.i("Type", 1) == 2;
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject f : s.favorites(I(c, "CustomerID"), nearby ? 3 : 1)) {
			JsonObject shop = s.get(nearby ? "nearbyShops" : "shops", "ShopID", I(f, "RecordID"));
			if (shop != null) l.add(jo("ShopID", I(shop, "ShopID"), "ShopTypeID", I(shop, "ShopTypeID"), "BusinessScope", S(shop, "BusinessScope"),
					"Name", S(shop, nearby ? "ShopName" : "Name"), "Logo", S(shop, "Logo"), "CustomerID", I(c, "CustomerID"), "Level", I(shop, "Level"),
					"FavoriteID", I(f, "FavoriteID"), "RecordID", I(f, "RecordID"), "Status", 1));
		}
		return jo("FavoriteShopList", l);
	}

	public JsonObject Customer_GetFavoriteProductList(Req r) {
		JsonObject c = s.me(r);
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject f : s.favorites(I(c, "CustomerID"), 2)) {
			JsonObject p = s.get("products", "ProductID", I(f, "RecordID"));
			if (p != null) l.add(jo("ProductID", I(p, "ProductID"), "ShopID", I(p, "ShopID"), "ProductName", S(p, "ProductName"), "Thumbnail", S(p, "Thumbnail"),
					"Price", Catalog.unitPrice(p), "ProductCategoryID", I(p, "ProductCategoryID"), "UnitRate", S(p, "UnitRate"),
					"Specification", D(p, "Specification"), "CustomerID", I(c, "CustomerID"), "FavoriteID", I(f, "FavoriteID"), "RecordID", I(p, "ProductID"),
					"Status", I(p, "Status") != 2 ? 0 : I(p, "Stock") <= 0 ? 30 : 10));
		}
		return jo("FavoriteProductList", l);
	}

	public JsonObject Customer_InsertFavorite(Req r) {
		JsonObject c = s.me(r);
		Req in = r.inner("Favorite");
		int type = in.i("Type", 0), rec = in.i("RecordID", 0), id = I(c, "CustomerID");
		String table = type == 1 ? "shops" : type == 2 ? "products" : type == 3 ? "nearbyShops" : null;
		if (table == null || s.get(table, type == 2 ? "ProductID" : "ShopID", rec) == null) throw fail("关注对象不存在");
		List<JsonObject> old = s.where("favorites", f -> I(f, "CustomerID") == id && I(f, "Type") == type && I(f, "RecordID") == rec);
		JsonObject f = old.isEmpty() ? s.add("favorites", jo("FavoriteID", s.id(), "RecordID", rec, "CustomerID", id, "Type", type)) : old.get(0);
		f.addProperty("IsDeleted", 0);
		return jo("Favorite", f);
	}

	public JsonObject Customer_UpdateFavoriteIsDeleted(Req r) {
		JsonObject c = s.me(r);
		JsonObject f = s.get("favorites", "FavoriteID", r.i("FavoriteID", 0));
		if (f == null || I(f, "CustomerID") != I(c, "CustomerID")) throw fail("关注不存在");
		f.addProperty("IsDeleted", r.i("IsDeleted", 1));
		return jo();
	}

	// ---- account logs and recharge ----
	public JsonObject Customer_GetCustomerInOutLogPageList(Req r) {
		int id = I(s.me(r), "CustomerID"), acct = r.i("AccountType", 1);
		List<JsonObject> l = s.where("logs", g -> I(g, "CustomerID") == id && I(g, "AccountType") == acct);
		Collections.reverse(l);
		return jo("CustomerInOutLogList", page(l, r));
	}

	public JsonObject Customer_GetCaculateCustomerInOutLog(Req r) {
		int id = I(s.me(r), "CustomerID"), acct = r.i("AccountType", 1);
		double in = 0, out = 0;
		for (JsonObject g : s.where("logs", g -> I(g, "CustomerID") == id && I(g, "AccountType") == acct))
			if (I(g, "LogType") == 1) in += D(g, "Amount");
			else out += D(g, "Amount");
		return jo("Income", r2(in), "Expenditure", r2(out));
	}

	public JsonObject Customer_CustomerBalanceRecharge(Req r) {
		JsonObject c = s.me(r);
		double m = r2(r.d("RechargeMoney"));
		if (m <= 0) throw fail("请输入充值金额");
		if (r.i("PaymentType", 2) != 2) throw fail("不支持的支付方式");
		String no = s.no("R");
		s.add("recharges", jo("TradeNo", no, "CustomerID", I(c, "CustomerID"), "Amount", m, "Status", 0, "Source", r.i("Source", 4), "CreateTime", now()));
		return jo("SignatureString", alipaySign(no, "账户充值", m));
	}

	public JsonObject Sale_RechargeCashCard(Req r) {
		JsonObject c = s.me(r);
		List<JsonObject> l = s.where("cashCards", k -> String.valueOf(r.s("ActiveCode")).trim().equals(S(k, "ActiveCode")));
		if (l.isEmpty() || I(l.get(0), "Used") == 1) throw fail("现金卡无效或已使用");
		JsonObject card = l.get(0);
		set(card, "Used", 1, "CustomerID", I(c, "CustomerID"), "UseTime", now());
		s.change(c, 1, D(card, "Amount"), "现金卡充值", "现金卡 " + S(card, "ActiveCode"), S(card, "ActiveCode"));
		return jo("CashCard", card);
	}

	public JsonObject System_UploadImage(Req r) {
		s.me(r);
		if (r.file == null || r.file.length == 0) throw fail("没有上传文件");
		String n = r.fileName == null ? "" : r.fileName.toLowerCase();
		String name = s.id() + (n.endsWith(".png") ? ".png" : n.endsWith(".gif") ? ".gif" : ".jpg");
		s.uploads.put(name, r.file);
		return jo("FileUrl", r.base + "/Upload/" + name);
	}
}
