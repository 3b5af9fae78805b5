// Stand-in for the app's backend server: Product/* (catalogue, online shops, nearby shops), Nearby/* product
// pages and shop reports, Comment fields, Basic/* (news, messages, ads, regions), SmartBox/* and the
// MarketBox locker calls other than paying.
package backend;

import static backend.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Catalog {
	final Store s;

	Catalog(Store s) {
		this.s = s;
	}

	/** Selling price: the mall tier price (first entry), the coin price (type 2) or the flash-sale price (type 3). */
	static double unitPrice(JsonObject p) {
		int type = I(p, "Type");
		for (JsonObject pp : L(p, "ProductPriceList")) if (type == 1 ? I(pp, "PriceType") <= 1 : I(pp, "PriceType") == type) return D(pp, "Price");
		return D(p, "Price");
	}

	/** First delivery day (midnight) for a DeliveryDateMode, as the app's Product.getDefaultDeliveryDate works it out. */
	static long defaultDelivery(String mode) {
		Calendar c = cal();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (mode == null || !mode.contains("=")) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			return c.getTimeInMillis();
		}
		List<String> l = Arrays.asList(mode.substring(mode.indexOf('=') + 1, mode.indexOf(']')).split(","));
		if (mode.contains("D")) return ms(l.get(0)) != 0 ? ms(l.get(0)) : c.getTimeInMillis();
		for (int i = 0; i < 31; i++) {
			c.add(Calendar.DAY_OF_MONTH, 1);
			int wd = c.get(Calendar.DAY_OF_WEEK) == 1 ? 7 : c.get(Calendar.DAY_OF_WEEK) - 1;
			if (mode.contains("W") ? l.contains("" + wd) : l.contains(String.format("%02d", c.get(Calendar.DAY_OF_MONTH)))) break;
		}
		return c.getTimeInMillis();
	}

	JsonObject productJson(JsonObject p, boolean detail) {
		JsonObject o = p.deepCopy(), shop = s.get("shops", "ShopID", I(p, "ShopID")), cat = s.get("categories", "ProductCategoryID", I(p, "ProductCategoryID"));
		o.remove("GroupNo");
		String g = S(p, "GroupNo");
		List<JsonObject> groups = new ArrayList<>();
		if (g != null) for (JsonObject q : s.where("products", q -> g.equals(S(q, "GroupNo"))))
			groups.add(jo("ProductID", I(q, "ProductID"), "ProductName", S(q, "ProductName"), "Specification", D(q, "Specification"), "UnitRate", S(q, "UnitRate")));
		String mode = S(p, "DeliveryDateMode") == null ? "[0]" : S(p, "DeliveryDateMode");
		long dd = defaultDelivery(mode);
		set(o, "ShopName", S(shop, "Name"), "CategoryName", S(cat, "Name"), "ProductGroups", groups, "DeliveryDateMode", mode, "DefaultDeliveryDate", wcf(dd),
				"DeliveryTime", wcf(dd), "CommentCount", s.where("comments", c -> I(c, "ProductID") == I(p, "ProductID")).size());
		if (!o.has("ProductPriceList")) o.add("ProductPriceList", new JsonArray());
		if (detail && shop != null) o.add("Shop", shop.deepCopy());
		return o;
	}

	boolean inCategory(int cat, int want) {
		for (int i = 0; i < 10 && cat != 0; i++) {
			if (cat == want) return true;
			JsonObject c = s.get("categories", "ProductCategoryID", cat);
			cat = c == null ? 0 : I(c, "ParentID");
		}
		return false;
	}

	boolean matches(JsonObject p, Req r) {
		String kw = r.s("Keywords", "");
		int ind = r.i("ProductIndicator", 0), pf = r.i("PointFiter", 0);
		return (!r.has("Status") || I(p, "Status") == r.i("Status", 0)) && (!r.has("ProductType") || I(p, "Type") == r.i("ProductType", 0))
				&& (!r.has("ShopID") || I(p, "ShopID") == r.i("ShopID", 0))
				&& (r.i("ProductCategoryID", 0) <= 0 || inCategory(I(p, "ProductCategoryID"), r.i("ProductCategoryID", 0)))
				&& (kw.isEmpty() || S(p, "ProductName").contains(kw) || String.valueOf(S(p, "Keywords")).contains(kw))
				&& (ind == 0 || I(p, ind == 1 ? "IsNew" : ind == 2 ? "IsHot" : "IsRecommend") == 1)
				&& (pf == 0 || (pf == 1 ? I(p, "Stock") > 0 : pf == 2 ? I(p, "Stock") <= 0 && I(p, "Level") == 0 : pf == 3 ? I(p, "Level") > 0 : I(p, "Level") < 0));
	}

	public JsonObject Product_GetProductPageList(Req r) {
		List<JsonObject> l = s.where("products", p -> matches(p, r));
		int ot = r.i("OrderType", 0);
		Comparator<JsonObject> by = ot == 1 ? Comparator.comparingDouble(Catalog::unitPrice) : ot == 2 ? Comparator.comparingInt(p -> I(p, "Sales")) : null;
		if (by != null) l.sort(r.get("IsAcs") != null && r.get("IsAcs").getAsBoolean() ? by : by.reversed());
		else l.sort(Comparator.comparingInt((JsonObject p) -> I(p, "SortNo")).thenComparing(p -> -I(p, "ProductID")));
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : l) out.add(productJson(p, false));
		return jo("ProductPageList", page(out, r));
	}

	public JsonObject Product_GetProductByID(Req r) {
		return jo("Product", productJson(s.must("products", "ProductID", r.arg(0), "商品不存在"), true));
	}

	public JsonObject Product_GetProductCategoryAll(Req r) {
		return jo("ProductCategoryList", s.t("categories"));
	}

	public JsonObject Product_GetProductCategoryListByShopIDWAP(Req r) {
		int shop = r.i("shopid", 0);
		List<JsonObject> l = s.where("categories", c -> !s.where("products", p -> I(p, "ShopID") == shop && inCategory(I(p, "ProductCategoryID"), I(c, "ProductCategoryID"))).isEmpty());
		return jo("ProductCategoryList", l);
	}

	public JsonObject Product_GetShopByIDFromUI(Req r) {
		JsonObject shop = s.must("shops", "ShopID", r.arg(0), "店铺不存在").deepCopy();
		List<JsonObject> l = s.where("products", p -> I(p, "ShopID") == I(shop, "ShopID") && I(p, "Type") == 1 && I(p, "Status") == 2);
		int news = 0, hot = 0;
		for (JsonObject p : l) {
			news += I(p, "IsNew");
			hot += I(p, "IsHot");
		}
		return jo("Shop", set(shop, "AllProductCount", l.size(), "NewProductCount", news, "HotProductCount", hot));
	}

	public JsonObject Product_GetShopByNameFromUI(Req r) {
		String n = r.s("name", "");
		return jo("ShopPageList", page(s.where("shops", sh -> S(sh, "Name").contains(n)), r));
	}

	public JsonObject Product_GetHotSearchList(Req r) {
		return jo("HotSearchList", s.t("hotSearches"));
	}

	public JsonObject Product_GetTopNearbyProductCategoryList(Req r) {
		return jo("ProductCategoryList", s.where("nearbyCategories", c -> I(c, "ParentID") == 0));
	}

	// ---- nearby (community) shops ----
	static boolean open(JsonObject shop) {
		Calendar c = cal();
		String day = "" + (c.get(Calendar.DAY_OF_WEEK) - 1);
		int hm = c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
		for (JsonObject w : L(shop, "WorkTimeList"))
			if (I(w, "Status") == 1 && Arrays.asList(String.valueOf(S(w, "Workday")).split("\\|")).contains(day) && I(w, "StartTime") <= hm && hm < I(w, "EndTime")) return true;
		return false;
	}

	JsonObject nearbyProductJson(JsonObject p) {
		JsonObject shop = s.get("nearbyShops", "ShopID", I(p, "ShopID"));
		String type = null;
		for (JsonObject t : L(shop, "NearbyProductTypeList")) if (I(t, "NearbyProductTypeID") == I(p, "ProductTypeID")) type = S(t, "Name");
		JsonObject cat = s.get("nearbyCategories", "ProductCategoryID", I(p, "ProductCategoryID"));
		return set(p.deepCopy(), "ShopName", S(shop, "ShopName"), "Location", S(shop, "Location"), "DeliveryAmount", D(shop, "DeliveryAmount"),
				"DeliveryTime", el(shop, "DeliveryTimeList"), "TypeName", type, "CategoryName", S(cat, "Name"));
	}

	double distTo(JsonObject shop, double[] at) {
		double[] p = lngLat(S(shop, "Location"));
		return dist(at[0], at[1], p[0], p[1]);
	}

	JsonObject nearbyShopJson(JsonObject shop, double[] at, int productCount, int customerId) {
		int id = I(shop, "ShopID");
		List<JsonObject> ps = s.where("nearbyProducts", p -> I(p, "ShopID") == id && I(p, "Status") == 1);
		List<JsonObject> all = new ArrayList<>(), types = new ArrayList<>();
		int sales = 0;
		for (JsonObject p : ps) {
			all.add(nearbyProductJson(p));
			sales += I(p, "Sales");
		}
		for (JsonObject t : L(shop, "NearbyProductTypeList")) {
			List<JsonObject> tl = new ArrayList<>();
			for (JsonObject p : all) if (I(p, "ProductTypeID") == I(t, "NearbyProductTypeID")) tl.add(p);
			types.add(set(t.deepCopy(), "ProductList", tl));
		}
		List<JsonObject> cs = s.where("shopComments", c -> I(c, "ShopID") == id);
		int good = 0;
		for (JsonObject c : cs) if (I(c, "Star") >= 4) good++;
		List<JsonObject> fav = s.where("favorites", f -> I(f, "CustomerID") == customerId && I(f, "Type") == 3 && I(f, "RecordID") == id && I(f, "IsDeleted") == 0);
		return set(shop.deepCopy(), "NearbyProductList", productCount < 0 ? all : all.subList(0, Math.min(productCount, all.size())), "NearbyProductTypeList", types,
				"Distance", at == null ? 0 : distTo(shop, at), "IsBusiness", open(shop), "Sales", sales, "GoodComment", cs.isEmpty() ? 100 : good * 100 / cs.size(),
				"OrderNum", s.where("orders", o -> I(O(o, "Order"), "OrderType") == 4 && I(L(o, "SubOrderList").get(0), "ShopID") == id).size(),
				"FavoriteID", fav.isEmpty() ? 0 : I(fav.get(0), "FavoriteID"));
	}

	/** Shops that deliver to the point, nearest first. */
	List<JsonObject> delivering(Req r) {
		double[] at = lngLat(r.s("Location"));
		if (at == null) throw fail("请先定位");
		List<JsonObject> l = s.where("nearbyShops", sh -> distTo(sh, at) <= D(sh, "DeliveryRang"));
		l.sort(Comparator.comparingDouble(sh -> distTo(sh, at)));
		return l;
	}

	public JsonObject Product_GetNearbyShopUserGroupList(Req r) {
		double[] at = lngLat(r.s("Location"));
		String scope = r.s("BusinessScope", "");
		Map<String, JsonObject> groups = new LinkedHashMap<>();
		for (JsonObject sh : delivering(r)) {
			if (!scope.isEmpty() && !Arrays.asList(String.valueOf(S(sh, "BusinessScope")).split(",")).contains(scope)) continue;
			JsonObject g = groups.computeIfAbsent(S(sh, "Location"), k -> jo("Location", k, "Address", S(sh, "Address"), "Distance", distTo(sh, at), "ShopNearbyUserList", new JsonArray()));
			g.getAsJsonArray("ShopNearbyUserList").add(nearbyShopJson(sh, at, r.i("ProductCount", 3), r.i("CustomerID", 0)));
		}
		return jo("ShopNearbyUserGroupList", new ArrayList<>(groups.values()));
	}

	public JsonObject Product_GetNearbyShopUserPageList(Req r) {
		double[] at = lngLat(r.s("Location"));
		String n = r.s("ShopName", "");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject sh : delivering(r)) if (S(sh, "ShopName").contains(n)) l.add(nearbyShopJson(sh, at, r.i("ProductCount", 0), r.i("CustomerID", 0)));
		return jo("ShopNearbyUserPageList", page(l, r));
	}

	public JsonObject Product_GetNearbyShopUser(Req r) {
		return jo("ShopNearbyUser", nearbyShopJson(s.must("nearbyShops", "ShopID", r.i("ShopID", 0), "店铺不存在"), null, -1, r.i("CustomerID", 0)));
	}

	public JsonObject Nearby_GetNearbyProductByID(Req r) {
		JsonObject p = s.must("nearbyProducts", "NearbyProductID", r.i("productID", 0), "商品不存在"), shop = s.get("nearbyShops", "ShopID", I(p, "ShopID"));
		return jo("IsBussiness", open(shop), "Product", nearbyProductJson(p), "DeliveryAmount", D(shop, "DeliveryAmount"), "Location", S(shop, "Location"),
				"DeliveryTime", el(shop, "DeliveryTimeList"));
	}

	public JsonObject Nearby_GetShopCommentPageList(Req r) {
		int id = r.i("NearbyProductID", 0);
		List<JsonObject> l = s.where("shopComments", c -> I(c, "NearbyProductID") == id);
		Collections.reverse(l);
		return jo("ShopCommentPageList", page(l, r));
	}

	public JsonObject Nearby_GetNearbyProductPageList(Req r) {
		String n = r.s("ProductName", "");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject sh : delivering(r))
			for (JsonObject p : s.where("nearbyProducts", p -> I(p, "ShopID") == I(sh, "ShopID") && I(p, "Status") == 1 && S(p, "Name").contains(n))) l.add(nearbyProductJson(p));
		return jo("ProductPageList", page(l, r));
	}

	public JsonObject Nearby_AddReportShop(Req r) {
		JsonObject c = s.me(r), shop = s.must("nearbyShops", "ShopID", r.i("ShopID", 0), "店铺不存在");
		if (r.s("Content", "").length() < 10) throw fail("请输入10字以上的举报内容");
		s.add("reports", jo("ReportShopID", s.id(), "CustomerID", I(c, "CustomerID"), "ShopID", I(shop, "ShopID"), "ShopName", S(shop, "ShopName"),
				"Reason", r.s("Reason"), "PhoneNo", r.s("PhoneNo"), "Content", r.s("Content"), "CreateTime", now(), "Status", 0, "AdminID", 0));
		return jo();
	}

	public JsonObject Nearby_GetReportShopPageList(Req r) {
		int id = I(s.me(r), "CustomerID");
		List<JsonObject> l = s.where("reports", x -> I(x, "CustomerID") == id);
		Collections.reverse(l);
		return jo("ReportShopPageList", page(l, r));
	}

	public JsonObject Comment_GetCommentFieldListByProduct(Req r) {
		s.must("products", "ProductID", r.i("productID", 0), "商品不存在");
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject f : s.where("commentFields", f -> I(f, "Status") == 1)) l.add(set(f.deepCopy(), "ProductFieldID", I(f, "CommentFieldID"), "Score", 0));
		return jo("CommentFieldList", l);
	}

	// ---- Basic ----
	public JsonObject Basic_GetNewsByTitle(Req r) {
		List<JsonObject> l = s.where("news", n -> S(n, "Title").equals(r.s("title")));
		if (l.isEmpty()) throw fail("没有找到该文章");
		JsonObject n = l.get(0);
		n.addProperty("Hits", I(n, "Hits") + 1);
		return jo("News", n);
	}

	public JsonObject Basic_GetUserMessagePageList(Req r) {
		int id = I(s.me(r), "CustomerID");
		List<JsonObject> l = s.where("messages", m -> I(m, "UserID") == id && (!r.has("ReceiveUserType") || I(m, "ReceiveUserType") == r.i("ReceiveUserType", 1)));
		Collections.reverse(l);
		return jo("UserMessageList", page(l, r));
	}

	public JsonObject Basic_GetAdPageList(Req r) {
		List<JsonObject> l = s.where("ads", a -> I(a, "Status") == 1 && (!r.has("AdCategoryID") || I(a, "AdCategoryID") == r.i("AdCategoryID", 0)));
		l.sort(Comparator.comparingInt(a -> I(a, "Sort")));
		return jo("AdPageList", page(l, r));
	}

	public JsonObject Basic_GetChinaRegionList(Req r) {
		return jo("ChinaRegionList", s.t("regions"));
	}

	// ---- smart lockers ----
	public JsonObject SmartBox_GetNearbySmartBoxList(Req r) {
		double lng = r.d("Longitude"), lat = r.d("Latitude"), max = r.d("Distance");
		Map<Integer, JsonObject> m = new LinkedHashMap<>();
		List<JsonObject> boxes = s.where("smartBoxes", b -> I(b, "Status") == 1 && dist(lng, lat, D(b, "Longitude"), D(b, "Latitude")) <= max);
		boxes.sort(Comparator.comparingDouble(b -> dist(lng, lat, D(b, "Longitude"), D(b, "Latitude"))));
		for (JsonObject b : boxes) {
			JsonObject g = m.computeIfAbsent(I(b, "CommunityID"), k -> {
				JsonObject reg = s.get("regions", "ID", k);
				return jo("CommunityID", k, "Community", S(reg, "Name"), "Latitude", D(b, "Latitude"), "Longitude", D(b, "Longitude"),
						"Distance", dist(lng, lat, D(b, "Longitude"), D(b, "Latitude")), "BoxItemsList", new JsonArray());
			});
			g.getAsJsonArray("BoxItemsList").add(jo("BoxID", I(b, "SmartBoxID"), "Name", S(b, "Name"), "Type", I(b, "Type"), "Address", S(b, "Address")));
		}
		return jo("SmartBoxMapList", new ArrayList<>(m.values()));
	}

	JsonObject boxOf(Req r) {
		List<JsonObject> l = s.where("smartBoxes", b -> S(b, "Registration_ID").equals(r.s("Registration_ID")) && S(b, "CodeID").equals(r.s("CodeID")));
		if (l.isEmpty()) throw fail("二维码已失效，请重新扫描");
		return l.get(0);
	}

	public JsonObject MarketBox_ReceivePushMessage(Req r) {
		JsonObject c = s.me(r), b = boxOf(r);
		s.boxBindings.put(I(c, "CustomerID"), jo("SmartBoxID", I(b, "SmartBoxID"), "CodeID", S(b, "CodeID"), "Time", System.currentTimeMillis()));
		return jo("CommunityID", I(b, "CommunityID"), "ReturnPushMessage", "已绑定" + S(b, "Name"));
	}

	public JsonObject MarketBox_OpenBoxPushMessage(Req r) {
		JsonObject c = s.me(r), b = boxOf(r);
		if (s.boundBox(c) != b) throw fail("绑定信息与开柜信息不一致，请重新扫描!");
		JsonObject door = null;
		if (r.has("BoxCellID")) for (JsonObject cell : L(b, "BoxSaleList")) if (I(cell, "BoxCellID") == r.i("BoxCellID", 0)) door = cell;
		if (r.has("MarketBoxID")) for (JsonObject g : L(b, "MarketBoxGroupList")) for (JsonObject mb : L(g, "MarketBoxList")) if (I(mb, "MarketBoxID") == r.i("MarketBoxID", 0)) door = mb;
		if (door == null) throw fail("柜门不存在");
		door.addProperty(door.has("MarketBoxID") ? "DoorStatus" : "UseStatus", 1);
		s.add("doorLog", jo("CustomerID", I(c, "CustomerID"), "SmartBoxID", I(b, "SmartBoxID"), "Door", door, "CreateTime", now()));
		System.out.println("Open door of locker " + I(b, "SmartBoxID") + " for customer " + I(c, "CustomerID") + ": " + door);
		return jo("CommunityID", I(b, "CommunityID"), "ReturnPushMessage", "柜门已开");
	}

	public JsonObject MarketBox_GetBoxGroupProductList(Req r) {
		JsonObject b = s.must("smartBoxes", "SmartBoxID", r.i("smartboxid", 0), "智能柜不存在");
		int st = r.i("Status", 1);
		List<JsonObject> cells = new ArrayList<>(), groups = new ArrayList<>();
		for (JsonObject c : L(b, "BoxSaleList")) if (I(c, "Status") == st) cells.add(c);
		for (JsonObject g : L(b, "MarketBoxGroupList")) {
			List<JsonObject> doors = new ArrayList<>();
			for (JsonObject d : L(g, "MarketBoxList")) if (I(d, "Status") == st) doors.add(d);
			groups.add(set(g.deepCopy(), "MarketBoxList", doors));
		}
		return jo("SmartBoxCommunityList", Collections.singletonList(jo("BoxSaleList", cells, "MarketBoxGroupList", groups)));
	}

	public JsonObject MarketBox_GetPrintProduct(Req r) {
		List<JsonObject> l = s.where("printProducts", p -> S(p, "PrintNo").equalsIgnoreCase(r.s("printNo", "").trim()));
		if (l.isEmpty()) throw fail("请输入正确的编码号");
		if (I(l.get(0), "Sold") == 1) throw fail("该商品已售出");
		return jo("PrintProduct", l.get(0));
	}
}
