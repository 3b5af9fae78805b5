// Stand-in for the app's backend server: Order/* (cart, mall, flash-sale, coin and community orders, paying
// from coupons (mall), coin, balance or points, Alipay remainders left unpaid, cancel, receipt, refunds, logistics),
// comments on bought items and the locker (MarketBox) orders.
package backend;

import static backend.Store.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Orders {
	final Store s;
	final Catalog cat;

	Orders(Store s) {
		this.s = s;
		cat = new Catalog(s);
		for (JsonObject spec : s.where("seedOrders", x -> true)) seed(spec);
		s.db.remove("seedOrders");
	}

	static List<Integer> ints(JsonArray a) {
		List<Integer> l = new ArrayList<>();
		for (JsonElement e : a) l.add(e.getAsInt());
		return l;
	}

	// ---- cart ----
	List<JsonObject> cart(int cid) {
		return s.where("carts", l -> I(l, "CustomerID") == cid);
	}

	JsonObject cartLine(int cid, int pid) {
		for (JsonObject l : cart(cid)) if (I(l, "ProductID") == pid) return l;
		return null;
	}

	JsonObject cartJson(JsonObject line) {
		JsonObject p = cat.productJson(s.get("products", "ProductID", I(line, "ProductID")), false);
		double up = Catalog.unitPrice(p), amount = r2(up * I(line, "Quantity"));
		return jo("CustomerID", I(line, "CustomerID"), "ShopID", I(p, "ShopID"), "ShopName", S(p, "ShopName"), "ProductID", I(p, "ProductID"),
				"ProductName", S(p, "ProductName"), "Thumbnail", S(p, "Thumbnail"), "UnitPrice", up, "OriginalAmount", amount, "Quantity", I(line, "Quantity"),
				"UnitRate", S(p, "UnitRate"), "Specification", D(p, "Specification"), "ActualAmount", amount, "DiscountAmount", 0, "DeliveryFee", S(p, "DeliveryFee"),
				"Freight", 0, "DeliveryDate", deliveryDate(p, S(line, "DeliveryDate")), "DefaultDeliveryDate", S(p, "DefaultDeliveryDate"), "DeliveryDateMode", S(p, "DeliveryDateMode"),
				"IntervalDay", I(p, "IntervalDay"));
	}

	/** A sent delivery date, or the product's first delivery day when it is earlier (placeholder, past). */
	static String deliveryDate(JsonObject p, String sent) {
		long def = Catalog.defaultDelivery(S(p, "DeliveryDateMode"));
		return wcf(Math.max(def, ms(sent)));
	}

	JsonObject addToCart(int cid, int pid, int qty, String date) {
		JsonObject p = s.must("products", "ProductID", pid, "商品不存在");
		if (I(p, "Type") != 1 || I(p, "Status") != 2) throw fail("该商品不能加入购物车");
		if (qty <= 0) throw fail("亲，数量不可以为0");
		JsonObject l = cartLine(cid, pid);
		if (l == null) l = s.add("carts", jo("CustomerID", cid, "ProductID", pid, "Quantity", 0, "DeliveryDate", deliveryDate(p, null)));
		l.addProperty("Quantity", I(l, "Quantity") + qty);
		if (ms(date) != 0) l.addProperty("DeliveryDate", deliveryDate(p, date));
		return l;
	}

	public JsonObject Order_InsertCart(Req r) {
		int cid = I(s.me(r), "CustomerID");
		return jo("Cart", cartJson(addToCart(cid, r.i("ProductID", 0), r.i("Quantity", 1), r.s("DeliveryDate"))));
	}

	public JsonObject Order_InsertCarts(Req r) {
		int cid = I(s.me(r), "CustomerID");
		List<Integer> ps = ints(r.a("ProductIDList")), qs = ints(r.a("QuantityList"));
		for (int i = 0; i < ps.size() && i < qs.size(); i++) addToCart(cid, ps.get(i), qs.get(i), null);
		return jo();
	}

	public JsonObject Order_DeleteCart(Req r) {
		int cid = I(s.me(r), "CustomerID");
		boolean all = r.get("IsDeleteAll") != null && r.get("IsDeleteAll").getAsBoolean();
		List<Integer> ids = ints(r.a("ProductIDs"));
		s.removeIf("carts", l -> I(l, "CustomerID") == cid && (all || ids.contains(I(l, "ProductID"))));
		return jo();
	}

	public JsonObject Order_UpdateCart(Req r) {
		int cid = I(s.me(r), "CustomerID");
		for (JsonElement e : r.a("Carts")) {
			JsonObject c = e.getAsJsonObject(), l = cartLine(cid, I(c, "ProductID"));
			if (l == null) continue;
			if (I(c, "Quantity") <= 0) {
				s.removeIf("carts", x -> x == l);
				continue;
			}
			l.addProperty("Quantity", I(c, "Quantity"));
			if (ms(S(c, "DeliveryDate")) != 0) l.addProperty("DeliveryDate", deliveryDate(s.get("products", "ProductID", I(l, "ProductID")), S(c, "DeliveryDate")));
		}
		return jo();
	}

	public JsonObject Order_GetCartByCustomerID(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject line : cart(I(s.me(r), "CustomerID"))) l.add(cartJson(line));
		return jo("CartPageList", page(l, r));
	}

	public JsonObject Order_GetCartAllProductCount(Req r) {
		JsonObject c = s.me(r);
		if (r.arg(0) != I(c, "CustomerID")) throw new Fail("E0008", "Token过期,请重新登录");
		int n = 0;
		double t = 0;
		for (JsonObject line : cart(I(c, "CustomerID"))) {
			n += I(line, "Quantity");
			t += D(cartJson(line), "OriginalAmount");
		}
		return jo("Number", n, "TotalAmount", r2(t));
	}

	static double freight(JsonObject shop, double amount) {
		return D(shop, "FreeAmount") > 0 && amount >= D(shop, "FreeAmount") ? 0 : D(shop, "Freight");
	}

	public JsonObject Order_GetPreCreateOrderInfo(Req r) {
		JsonObject c = s.me(r);
		Map<Integer, JsonObject> shops = new LinkedHashMap<>();
		double total = 0;
		for (int pid : ints(r.a("ProductIDS"))) {
			JsonObject l = cartLine(I(c, "CustomerID"), pid);
			if (l == null) continue;
			JsonObject cj = cartJson(l);
			String day = fmt("yyyy-MM-dd", ms(S(cj, "DeliveryDate")));
			JsonObject g = shops.computeIfAbsent(I(cj, "ShopID"), k -> jo("ShopID", k, "ShopName", S(cj, "ShopName"), "Quantity", 0, "OrderAmount", 0.0,
					"DiscountAmount", 0, "DeliveryDate", day, "PreCreatePrductList", new JsonArray()));
			g.getAsJsonArray("PreCreatePrductList").add(jo("ProductID", pid, "ProductName", S(cj, "ProductName"), "Thumbnail", S(cj, "Thumbnail"),
					"UnitPrice", D(cj, "UnitPrice"), "Quantity", I(cj, "Quantity"), "UnitRate", S(cj, "UnitRate"), "Specification", D(cj, "Specification"),
					"Amount", D(cj, "OriginalAmount"), "DiscountAmount", 0));
			set(g, "Quantity", I(g, "Quantity") + I(cj, "Quantity"), "OrderAmount", r2(D(g, "OrderAmount") + D(cj, "OriginalAmount")));
			if (ms(day) > ms(S(g, "DeliveryDate"))) g.addProperty("DeliveryDate", day);
		}
		if (shops.isEmpty()) throw fail("请选择购物车中的商品");
		for (JsonObject g : shops.values()) {
			double f = freight(s.get("shops", "ShopID", I(g, "ShopID")), D(g, "OrderAmount"));
			set(g, "Freight", f, "OrderAmount", r2(D(g, "OrderAmount") + f));
			total += D(g, "OrderAmount");
		}
		return jo("PreCreateOrderInfoList", new ArrayList<>(shops.values()), "CouponPay", r2(Math.min(D(c, "Coupons"), total)));
	}

	// ---- building orders ----
	JsonObject newOrder(JsonObject c, int orderType, JsonObject addr, int source) {
		int oid = s.id();
		JsonObject oa = addr == null ? new JsonObject() : addr.deepCopy();
		for (String k : new String[] { "CustomerAddressID", "CustomerID", "Status", "IsDefault", "Type", "IsWithin" }) oa.remove(k);
		set(oa, "OrderAddressID", s.id(), "OrderID", oid);
		return jo("Order", jo("OrderID", oid, "OrderNo", s.no(""), "Status", 0, "CreateTime", now(), "Source", source, "CustomerID", I(c, "CustomerID"), "OrderType", orderType),
				"PaymentInfo", jo("PaymentType", 0, "PaymentNo", "", "PaymentStatus", 0, "CashPay", 0, "VoucherPay", 0, "PointPay", 0, "CouponPay", 0, "CoinPay", 0,
						"DiscountAmount", 0),
				"SubOrderList", new JsonArray(), "OrderAddress", oa, "OrderStatusList", new JsonArray());
	}

	JsonObject addSub(JsonObject order, JsonObject c, int shopId, String shopName, String logo, String mobile, int mode, String date, String remark, String time) {
		JsonObject o = O(order, "Order");
		JsonArray subs = order.getAsJsonArray("SubOrderList");
		JsonObject sub = jo("SubOrderID", s.id(), "OrderNo", S(o, "OrderNo") + "-" + (subs.size() + 1), "Status", 0, "Remark", remark == null ? "" : remark,
				"DeliveryTime", time, "DeliveryDate", date, "CreateTime", S(o, "CreateTime"), "Account", S(c, "Account"), "DeliveryType", 1,
				"ReceiveName", S(O(order, "OrderAddress"), "Name"), "DeliveryMode", mode, "ShopName", shopName, "ShopLogo", logo, "ShopID", shopId,
				"ShopMobile", mobile, "Soure", I(o, "Source"), "OrderItemList", new JsonArray());
		subs.add(sub);
		return sub;
	}

	void addItem(JsonObject sub, int pid, String name, String thumb, String unitRate, double spec, double price, int qty, int isWeight) {
		double a = r2(price * qty);
		sub.getAsJsonArray("OrderItemList").add(jo("OrderItemID", s.id(), "Status", 0, "UnitPrice", price, "Quantity", qty, "ActualQuantity", qty, "ActualAmount", a,
				"Weight", 0, "ActualWeight", 0, "IsWeight", isWeight, "SubOrderID", I(sub, "SubOrderID"), "ProductID", pid, "ProductName", name, "UnitRate", unitRate,
				"Specification", spec, "Thumbnail", thumb, "DeliveryDate", S(sub, "DeliveryDate"), "IsRefund", 0, "IsComment", 0));
		set(sub, "OrderAmount", r2(D(sub, "OrderAmount") + a));
	}

	/** Adds freight to each sub-order and fills the order's and payment's totals. */
	void totals(JsonObject order, Map<JsonObject, Double> freights) {
		double prod = 0, fr = 0;
		for (JsonObject sub : L(order, "SubOrderList")) {
			double f = freights.getOrDefault(sub, 0.0);
			prod += D(sub, "OrderAmount");
			fr += f;
			set(sub, "Freight", f, "OrderAmount", r2(D(sub, "OrderAmount") + f), "ActualOrderAmount", r2(D(sub, "OrderAmount") + f));
		}
		double total = r2(prod + fr);
		set(O(order, "Order"), "ProductAmount", r2(prod), "Freight", fr, "OrderAmount", total, "DiscountAmount", 0);
		set(O(order, "PaymentInfo"), "ProductAmount", r2(prod), "Freight", fr, "OrderAmount", total, "NotPayAmount", total);
	}

	/** Mall orders: lines {ProductID, Quantity, DeliveryDate}, one sub-order per shop; kind 1 mall, 2 flash sale, 3 coin. */
	JsonObject buildMall(JsonObject c, int kind, JsonObject addr, List<JsonObject> lines, Map<Integer, JsonObject> infos) {
		JsonObject order = newOrder(c, kind, addr, 4);
		Map<Integer, JsonObject> subs = new LinkedHashMap<>();
		Map<JsonObject, Double> freights = new LinkedHashMap<>();
		for (JsonObject l : lines) {
			JsonObject p = s.must("products", "ProductID", I(l, "ProductID"), "商品不存在"), shop = s.get("shops", "ShopID", I(p, "ShopID"));
			if (I(p, "Stock") < I(l, "Quantity")) throw fail(S(p, "ProductName") + " 库存不足");
			JsonObject info = infos.getOrDefault(I(p, "ProductID"), new JsonObject());
			String date = deliveryDate(p, S(l, "DeliveryDate"));
			JsonObject sub = subs.computeIfAbsent(I(shop, "ShopID"), k -> addSub(order, c, k, S(shop, "Name"), S(shop, "Logo"), S(shop, "PhoneNo"), I(shop, "DeliveryType"),
					date, S(info, "Remark"), S(info, "DeliveryTime") == null ? "8:30-18:30" : S(info, "DeliveryTime")));
			if (ms(date) > ms(S(sub, "DeliveryDate"))) sub.addProperty("DeliveryDate", date);
			addItem(sub, I(p, "ProductID"), S(p, "ProductName"), S(p, "Thumbnail"), S(p, "UnitRate"), D(p, "Specification"), Catalog.unitPrice(p), I(l, "Quantity"), I(p, "IsWeight"));
		}
		if (kind == 1) for (JsonObject sub : subs.values()) freights.put(sub, freight(s.get("shops", "ShopID", I(sub, "ShopID")), D(sub, "OrderAmount")));
		totals(order, freights);
		return order;
	}

	void status(JsonObject order, int st, String text) {
		O(order, "Order").addProperty("Status", st);
		for (JsonObject sub : L(order, "SubOrderList")) {
			sub.addProperty("Status", st);
			for (JsonObject it : L(sub, "OrderItemList")) it.addProperty("Status", st);
		}
		order.getAsJsonArray("OrderStatusList").add(jo("Status", text, "IsEnable", 1, "FinishTime", now()));
	}

	/** Pays what is still owed from coin, balance and points as asked; a remainder needs Alipay (left unpaid) or fails. */
	String pay(JsonObject pi, JsonObject c, String no, boolean coin, boolean bal, boolean point, boolean alipay) {
		double owed = D(pi, "NotPayAmount");
		double useCoin = coin ? Math.min(D(c, "Coin"), owed) : 0;
		double useBal = bal ? Math.min(s.balance(c), owed - useCoin) : 0;
		double usePoint = point ? Math.min(D(c, "Point"), owed - useCoin - useBal) : 0;
		double rest = r2(owed - useCoin - useBal - usePoint);
		if (rest > 0 && !alipay) throw fail(point ? "金币不足" : "余额不足");
		s.change(c, 3, -useCoin, "消费", "订单 " + no, no);
		s.change(c, 1, -useBal, "消费", "订单 " + no, no);
		s.change(c, 2, -usePoint, "兑换", "订单 " + no, no);
		set(pi, "CoinPay", r2(D(pi, "CoinPay") + useCoin), "VoucherPay", r2(D(pi, "VoucherPay") + useBal), "PointPay", r2(D(pi, "PointPay") + usePoint),
				"NotPayAmount", rest, "PaymentStatus", rest > 0 ? 0 : 1, "PaymentType", rest > 0 ? 2 : useBal > 0 ? 1 : 0, "PaymentNo", no);
		return rest > 0 ? alipaySign(no, "订单 " + no, rest) : null;
	}

	/** Pays an order and, when nothing is owed any more, marks it paid (status 1) and copies the payment onto Order. */
	String payOrder(JsonObject order, JsonObject c, boolean coin, boolean bal, boolean point, boolean alipay) {
		JsonObject pi = O(order, "PaymentInfo"), o = O(order, "Order");
		String sign = pay(pi, c, S(o, "OrderNo"), coin, bal, point, alipay);
		for (String k : new String[] { "CoinPay", "VoucherPay", "PointPay", "CashPay", "CouponPay" }) o.addProperty(k, D(pi, k));
		if (sign == null) status(order, 1, "付款成功");
		return sign;
	}

	void stock(JsonObject order, int sign) {
		boolean nearby = I(O(order, "Order"), "OrderType") == 4;
		for (JsonObject sub : L(order, "SubOrderList"))
			for (JsonObject it : L(sub, "OrderItemList")) {
				JsonObject p = s.get(nearby ? "nearbyProducts" : "products", nearby ? "NearbyProductID" : "ProductID", I(it, "ProductID"));
				set(p, "Stock", I(p, "Stock") - sign * I(it, "Quantity"), "Sales", I(p, "Sales") + sign * I(it, "Quantity"));
			}
	}

	JsonObject myAddress(JsonObject c, int id) {
		JsonObject a = s.get("addresses", "CustomerAddressID", id);
		if (a == null || I(a, "CustomerID") != I(c, "CustomerID") || I(a, "Status") != 1) throw fail("亲,请添加收货地址!");
		return a;
	}

	public JsonObject Order_InsertOrder(Req r) {
		JsonObject c = s.me(r), addr = myAddress(c, r.i("CustomerAddressID", 0));
		int kind = r.i("SubOrderType", 1), cid = I(c, "CustomerID");
		List<Integer> ids = ints(r.a("ProductIDS"));
		if (ids.isEmpty()) throw fail("请选择商品");
		List<JsonObject> lines = new ArrayList<>();
		if (kind == 1) for (int pid : ids) {
			JsonObject l = cartLine(cid, pid);
			if (l == null) throw fail("购物车中没有该商品");
			lines.add(l);
		}
		else {
			JsonObject p = s.must("products", "ProductID", ids.get(0), "商品不存在");
			int qty = kind == 3 ? 1 : r.i("Quantity", 1);
			if (I(p, "Type") != (kind == 2 ? 3 : 2) || I(p, "Status") != 2) throw fail("商品不可购买");
			if (kind == 2 && ms(S(p, "EndTime")) < System.currentTimeMillis()) throw fail("抢购结束");
			if (kind == 2 && I(p, "Limit") > 0 && qty > I(p, "Limit")) throw fail("亲,不能再多了");
			if (qty <= 0) throw fail("亲，数量不可以为0");
			lines.add(jo("ProductID", ids.get(0), "Quantity", qty, "DeliveryDate", wcf(Catalog.defaultDelivery(S(p, "DeliveryDateMode")))));
		}
		Map<Integer, JsonObject> infos = new LinkedHashMap<>();
		for (JsonElement e : r.a("SubOrderOtherInfoList")) for (int pid : ints(e.getAsJsonObject().getAsJsonArray("ProductIDList"))) infos.put(pid, e.getAsJsonObject());
		JsonObject order = buildMall(c, kind, addr, lines, infos), pi = O(order, "PaymentInfo");
		// mall orders use the coupons the pre-create offered (CouponPay) before any other payment
		double coupon = kind == 1 ? Math.min(D(c, "Coupons"), D(pi, "NotPayAmount")) : 0;
		set(pi, "CouponPay", coupon, "NotPayAmount", r2(D(pi, "NotPayAmount") - coupon));
		boolean bal = r.i("PaymentTypeFromAmount", 0) == 1 || r.i("IsVoucherPay", 0) == 1;
		String sign = kind == 3 ? payOrder(order, c, false, false, true, false)
				: payOrder(order, c, r.i("IsCoinPay", 0) == 1, bal, false, r.i("PaymentType", 0) == 2);
		c.addProperty("Coupons", r2(D(c, "Coupons") - coupon));
		stock(order, 1);
		if (kind == 1) s.removeIf("carts", l -> I(l, "CustomerID") == cid && ids.contains(I(l, "ProductID")));
		s.add("orders", order);
		return jo("OrderNo", S(O(order, "Order"), "OrderNo"), "SignString", sign, "NotPayAmount", D(O(order, "PaymentInfo"), "NotPayAmount"));
	}

	JsonObject myOrder(JsonObject c, int id) {
		for (JsonObject o : s.where("orders", o -> I(O(o, "Order"), "OrderID") == id)) if (I(O(o, "Order"), "CustomerID") == I(c, "CustomerID")) return o;
		throw fail("订单不存在");
	}

	public JsonObject Order_AgainPayOrder(Req r) {
		JsonObject c = s.me(r), order = myOrder(c, r.i("OrderID", 0));
		if (I(O(order, "Order"), "Status") != 0) throw fail("您已经支付过了");
		boolean bal = r.i("PaymentTypeFromAmount", 0) == 1 || r.i("IsVoucherPay", 0) == 1;
		String sign = payOrder(order, c, r.i("IsCoinPay", 0) == 1, bal, false, r.i("PaymentType", 0) == 2);
		return jo("NotPayAmount", D(O(order, "PaymentInfo"), "NotPayAmount"), "SignatureString", sign);
	}

	boolean stateMatches(JsonObject o, Req r) {
		int st = I(O(o, "Order"), "Status");
		if (!r.has("OrderStatus")) return true;
		switch (r.i("OrderStatus", -1)) {
		case 0:
			return st == 0;
		case 6:
			return st == 1 || st == 2 || st == 10;
		case 5:
			for (JsonObject sub : L(o, "SubOrderList")) for (JsonObject it : L(sub, "OrderItemList")) if (I(it, "IsComment") == 0 && st == 3) return true;
			return false;
		default:
			return true;
		}
	}

	List<JsonObject> myOrders(JsonObject c, int type, Req r) {
		List<JsonObject> l = s.where("orders", o -> I(O(o, "Order"), "CustomerID") == I(c, "CustomerID") && I(O(o, "Order"), "OrderType") == type && stateMatches(o, r));
		Collections.reverse(l);
		return l;
	}

	public JsonObject Order_GetOrderInfoFromWeb(Req r) {
		JsonObject c = s.me(r);
		return jo("OrderPageList", page(myOrders(c, r.i("OrderType", 1), r), r));
	}

	public JsonObject Order_GetOrderItem(Req r) {
		return myOrder(s.me(r), r.arg(0));
	}

	public JsonObject Order_CancelOrder(Req r) {
		JsonObject c = s.me(r), order = myOrder(c, r.i("OrderID", 0)), pi = O(order, "PaymentInfo");
		if (I(O(order, "Order"), "Status") != 0) throw fail("该订单不能取消");
		String no = S(O(order, "Order"), "OrderNo");
		s.change(c, 3, D(pi, "CoinPay"), "退款", "取消订单 " + no, no);
		s.change(c, 1, D(pi, "VoucherPay"), "退款", "取消订单 " + no, no);
		s.change(c, 2, D(pi, "PointPay"), "退款", "取消订单 " + no, no);
		c.addProperty("Coupons", r2(D(c, "Coupons") + D(pi, "CouponPay")));
		pi.addProperty("PaymentStatus", 2);
		stock(order, -1);
		status(order, 4, "取消订单");
		for (JsonObject sub : L(order, "SubOrderList")) sub.addProperty("ServiceRemark", r.s("CancelCause", ""));
		return jo();
	}

	Object[] mySub(JsonObject c, int subId) {
		for (JsonObject o : s.where("orders", o -> I(O(o, "Order"), "CustomerID") == I(c, "CustomerID")))
			for (JsonObject sub : L(o, "SubOrderList")) if (I(sub, "SubOrderID") == subId) return new Object[] { o, sub };
		throw fail("订单不存在");
	}

	public JsonObject Order_ConfirmTakeDelivery(Req r) {
		Object[] os = mySub(s.me(r), r.i("SubOrderID", 0));
		JsonObject order = (JsonObject) os[0], sub = (JsonObject) os[1];
		int st = I(sub, "Status");
		if (st != 1 && st != 2 && st != 10) throw fail("该订单不能确认收货");
		boolean nearby = I(O(order, "Order"), "OrderType") == 4;
		sub.addProperty("Status", 3);
		// a received nearby item is refundable; its Status is its refund state (1 asked, 2 agreed, 3 refused)
		for (JsonObject it : L(sub, "OrderItemList")) set(it, "Status", nearby ? 0 : 3, "IsRefund", nearby ? 1 : 0);
		boolean all = true;
		for (JsonObject x : L(order, "SubOrderList")) all &= I(x, "Status") == 3;
		if (all) {
			O(order, "Order").addProperty("Status", 3);
			order.getAsJsonArray("OrderStatusList").add(jo("Status", "确认收货", "IsEnable", 1, "FinishTime", now()));
		}
		return jo();
	}

	public JsonObject Order_GetOrderLogisticsBySubIDs(Req r) {
		List<String> ids = java.util.Arrays.asList(r.s("ids", "").split(","));
		List<JsonObject> l = s.where("logistics", g -> ids.contains("" + I(g, "SubOrderID")));
		if (l.isEmpty()) throw fail("暂无物流信息");
		return jo("OrderLogisticsList", l);
	}

	// ---- community (nearby) orders ----
	/** Lines [{ProductID (NearbyProductID), NearbyProductStandardID, Quantity}] of one shop, priced by standard. */
	List<Object[]> nearbyLines(Req r) {
		List<Object[]> l = new ArrayList<>();
		for (JsonElement e : r.a("ShopCartList")) {
			JsonObject sc = e.getAsJsonObject(), p = s.must("nearbyProducts", "NearbyProductID", I(sc, "ProductID"), "商品不存在"), std = null;
			for (JsonObject x : L(p, "Standard")) if (I(x, "NearbyProductStandardID") == I(sc, "NearbyProductStandardID")) std = x;
			if (std == null) throw fail("请选择规格!");
			if (I(sc, "Quantity") <= 0) throw fail("亲，数量不可以为0");
			if (!l.isEmpty() && I((JsonObject) l.get(0)[0], "ShopID") != I(p, "ShopID")) throw fail("只能购买同一店铺的商品");
			l.add(new Object[] { p, std, I(sc, "Quantity") });
		}
		if (l.isEmpty()) throw fail("购物车为空");
		return l;
	}

	static double linesAmount(List<Object[]> l) {
		double a = 0;
		for (Object[] x : l) a += D((JsonObject) x[1], "Price") * (Integer) x[2];
		return r2(a);
	}

	static double nearbyFreight(JsonObject shop, double amount) {
		return D(shop, "ShipFeeCondition") > 0 && amount >= D(shop, "ShipFeeCondition") ? 0 : D(shop, "ShipFee");
	}

	static List<JsonObject> slots(JsonObject shop) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject t : L(shop, "DeliveryTimeList")) if (I(t, "Status") == 1) l.add(t);
		return l;
	}

	public JsonObject Order_GetPreCreateNearbyOrder(Req r) {
		s.me(r);
		List<Object[]> l = nearbyLines(r);
		JsonObject shop = s.get("nearbyShops", "ShopID", I((JsonObject) l.get(0)[0], "ShopID"));
		double a = linesAmount(l), f = nearbyFreight(shop, a);
		return jo("OrderAmount", r2(a + f), "Freight", f, "DeliveryTimeList", slots(shop));
	}

	JsonObject buildNearby(JsonObject c, JsonObject addr, List<Object[]> lines, int mode, JsonObject box, String time, String remark) {
		JsonObject shop = s.get("nearbyShops", "ShopID", I((JsonObject) lines.get(0)[0], "ShopID"));
		double[] at = lngLat(S(shop, "Location"));
		JsonObject order = newOrder(c, 4, addr, 4);
		set(O(order, "OrderAddress"), "DeliveryDistance", dist(at[0], at[1], D(addr, "Longitude"), D(addr, "Latitude")));
		JsonObject sub = addSub(order, c, I(shop, "ShopID"), S(shop, "ShopName"), S(shop, "Logo"), S(shop, "MobileNo"), mode, now(), remark, time);
		O(order, "OrderAddress").addProperty("SubOrderID", I(sub, "SubOrderID"));
		for (Object[] x : lines) {
			JsonObject p = (JsonObject) x[0], std = (JsonObject) x[1];
			addItem(sub, I(p, "NearbyProductID"), S(p, "Name"), S(p, "Thumbnail"), S(std, "UnitName"), std.getAsJsonArray("UnitNum").get(0).getAsDouble(),
					D(std, "Price"), (Integer) x[2], I(p, "IsWeight"));
		}
		Map<JsonObject, Double> fr = new LinkedHashMap<>();
		fr.put(sub, nearbyFreight(shop, D(sub, "OrderAmount")));
		totals(order, fr);
		order.add("DistributionInfo", jo("DeliveryName", S(shop, "ShopName"), "DeliveryPhone", S(shop, "MobileNo"), "DeliveryDate", now(),
				"DeliveryPassword", mode == 1 ? s.digits(6) : "", "Address", mode == 1 ? S(box, "Address") : S(addr, "Address")));
		return order;
	}

	public JsonObject Order_InsertNearbyOrder(Req r) {
		JsonObject c = s.me(r), addr = myAddress(c, r.i("CustomerAddressID", 0));
		List<Object[]> l = nearbyLines(r);
		JsonObject shop = s.get("nearbyShops", "ShopID", I((JsonObject) l.get(0)[0], "ShopID"));
		if (!Catalog.open(shop)) throw fail("店家休息中,暂时无法下单");
		if (linesAmount(l) < D(shop, "DeliveryAmount")) throw fail("未达到起送金额");
		if (slots(shop).isEmpty()) throw fail("亲,商家暂不配送!");
		int mode = r.i("DeliveryMode", 2);
		JsonObject box = mode == 1 ? s.must("smartBoxes", "SmartBoxID", r.i("SmartBoxID", 0), "请选择智能柜") : null;
		for (Object[] x : l) if (I((JsonObject) x[0], "Stock") < (Integer) x[2]) throw fail(S((JsonObject) x[0], "Name") + " 库存不足");
		JsonObject order = buildNearby(c, addr, l, mode, box, r.s("DeliveryTime", ""), r.s("Remark", ""));
		String sign = payOrder(order, c, false, r.i("IsAmountPay", 0) == 1, false, r.i("OtherPayType", 0) == 2);
		stock(order, 1);
		s.add("orders", order);
		return jo("OrderNo", S(O(order, "Order"), "OrderNo"), "SignString", sign, "NotPayAmount", D(O(order, "PaymentInfo"), "NotPayAmount"));
	}

	public JsonObject Order_GetNearbyOrderPageList(Req r) {
		return jo("OrderPageList", page(myOrders(s.me(r), 4, r), r));
	}

	public JsonObject Order_GetNearbyOrderDetail(Req r) {
		return jo("NearbyOrderDetail", myOrder(s.me(r), r.i("OrderID", 0)));
	}

	public JsonObject Order_NearbyOrderApplyRefund(Req r) {
		JsonObject c = s.me(r);
		String cause = r.s("CancelCause", "");
		if (r.has("OrderItemIDList")) {
			List<Integer> ids = ints(r.a("OrderItemIDList"));
			if (ids.isEmpty()) throw fail("请选择退款商品");
			for (JsonObject o : s.where("orders", o -> I(O(o, "Order"), "CustomerID") == I(c, "CustomerID") && I(O(o, "Order"), "OrderType") == 4))
				for (JsonObject sub : L(o, "SubOrderList"))
					for (JsonObject it : L(sub, "OrderItemList"))
						if (ids.remove((Integer) I(it, "OrderItemID"))) {
							if (I(it, "IsRefund") != 1 || I(it, "IsComment") != 0) throw fail(S(it, "ProductName") + " 不能退款");
							set(it, "Status", 1, "IsRefund", 0);// 已申请退款; the order stays as it is
							sub.addProperty("ServiceRemark", cause);
						}
			if (!ids.isEmpty()) throw fail("订单不存在");
			return jo();
		}
		JsonObject order = myOrder(c, r.i("OrderID", 0));
		int st = I(O(order, "Order"), "Status");
		if (I(O(order, "Order"), "OrderType") != 4 || (st != 1 && st != 10 && st != 3)) throw fail("该订单不能退款");
		status(order, 90, "申请退款");
		for (JsonObject sub : L(order, "SubOrderList")) sub.addProperty("ServiceRemark", cause);
		return jo();
	}

	// ---- comments on bought items ----
	public JsonObject Comment_InsertComment(Req r) {
		JsonObject c = s.me(r), sub = (JsonObject) mySub(c, r.i("SubOrderID", 0))[1], item = null;
		for (JsonObject it : L(sub, "OrderItemList")) if (I(it, "ProductID") == r.i("ProductID", 0)) item = it;
		if (item == null || I(sub, "Status") != 3) throw fail("该商品不能评价");
		if (I(item, "IsComment") == 1) throw fail("已经评价过了");
		List<JsonObject> scores = new ArrayList<>();
		for (JsonElement e : r.a("FieldContentList")) scores.add(jo("CommentFieldID", I(e.getAsJsonObject(), "CommentFieldID"), "Score", I(e.getAsJsonObject(), "Score")));
		s.add("comments", jo("CommentID", s.id(), "CustomerID", I(c, "CustomerID"), "NickName", S(c, "NickName"), "ProductID", I(item, "ProductID"),
				"SubOrderID", I(sub, "SubOrderID"), "Content", r.s("Content", ""), "Picture", r.s("Picture", ""), "Scores", scores, "CreateTime", now()));
		item.addProperty("IsComment", 1);
		return jo();
	}

	public JsonObject Nearby_InsertShopComment(Req r) {
		JsonObject c = s.me(r);
		Req in = r.inner("ShopComment");
		JsonObject sub = (JsonObject) mySub(c, in.i("SubOrderID", 0))[1], item = null;
		for (JsonObject it : L(sub, "OrderItemList")) if (I(it, "OrderItemID") == in.i("OrderItemID", 0)) item = it;
		if (item == null || I(sub, "Status") != 3) throw fail("该商品不能评价");
		if (I(item, "IsComment") == 1) throw fail("已经评价过了");
		if (in.s("Content", "").trim().isEmpty()) throw fail("评论内容不能为空!");
		s.add("shopComments", jo("ShopCommentID", s.id(), "CustomerID", I(c, "CustomerID"), "Account", S(c, "Account"), "NickName", S(c, "NickName"),
				"Logo", S(c, "Logo"), "ProductName", S(item, "ProductName"), "Content", in.s("Content"), "Star", in.i("Star", 5), "Picture", in.s("Picture", ""),
				"CreateTime", now(), "IsReply", 0, "NearbyProductID", I(item, "ProductID"), "ShopID", I(sub, "ShopID")));
		set(item, "IsComment", 1, "IsRefund", 0);
		return jo();
	}

	// ---- locker (on-site) orders ----
	public JsonObject MarketBox_InsertMarketOrder(Req r) {
		JsonObject c = s.me(r), box = s.must("smartBoxes", "SmartBoxID", r.i("SmartBoxID", 0), "智能柜不存在");
		if (s.boundBox(c) != box) throw fail("身份验证过期，请重新扫描二维码");
		List<JsonObject> items = new ArrayList<>(), labels = new ArrayList<>();
		double total = 0;
		int oid = s.id();
		for (JsonElement e : r.a("ProductList")) {
			JsonObject x = e.getAsJsonObject();
			List<JsonObject> l = s.where("printProducts", p -> S(p, "PrintNo").equals(S(x, "PrintNo")));
			if (l.isEmpty()) throw fail("商品不存在");
			JsonObject p = l.get(0);
			boolean std = I(p, "IsStandard") == 1;
			if (!std && (I(p, "Sold") == 1 || labels.contains(p))) throw fail("非标商品,不可重复输入");
			if (ms(S(p, "ProductionDate")) + I(p, "ExpirationDate") * 86400000L < System.currentTimeMillis()) throw fail("过期商品,请放回柜中");
			int n = std ? Math.max(1, I(x, "Count")) : 1;
			double a = std ? r2(D(p, "Price") * n) : D(p, "Amount");
			total += a;
			labels.add(p);
			items.add(jo("MarketOrderItemID", s.id(), "MarketOrderID", oid, "BoxProductID", I(p, "MarketProductID"), "OrderID", oid, "ProductName", S(p, "ProductName"),
					"Quantity", n, "UnitPrice", D(p, "Price"), "Weight", D(p, "Weight"), "Amount", a, "Thumbnail", S(p, "Thumbnail"), "CreateTime", now()));
		}
		if (items.isEmpty()) throw fail("请选择商品");
		JsonObject reg = s.get("regions", "ID", I(box, "CommunityID"));
		JsonObject mo = jo("MarketOrderID", oid, "OrderID", oid, "SmartBoxID", I(box, "SmartBoxID"), "OrderNo", s.no("M"), "DiscountAmount", 0, "Freight", 0,
				"ProductAmount", r2(total), "OrderAmount", r2(total), "NotPayAmount", r2(total), "CashPay", 0, "PointPay", 0, "VoucherPay", 0, "CoinPay", 0,
				"CouponPay", 0, "Status", 0, "Soure", r.i("Soure", 2), "CustomerID", I(c, "CustomerID"), "CreateTime", now(), "OrderType", 0,
				"PickCode", S(c, "PickCode"), "Community", S(reg, "Name"), "Location", D(box, "Longitude") + "," + D(box, "Latitude"), "Mobile", S(c, "Mobile"),
				"Account", S(c, "Account"), "CustomerTypeID", I(c, "CustomerTypeID"), "MarketOrderItems", items);
		String sign = pay(mo, c, S(mo, "OrderNo"), false, r.i("PaymentTypeFromAmount", 0) == 1, false, r.i("PaymentType", 0) == 2);
		mo.addProperty("Status", sign == null ? 1 : 0);
		for (JsonObject p : labels) if (I(p, "IsStandard") != 1) p.addProperty("Sold", 1);
		s.add("marketOrders", mo);
		return jo("Order", mo, "SignString", sign, "OutTradeNo", S(mo, "OrderNo"), "MarketProductCommentList", new JsonArray());
	}

	public JsonObject MarketBox_GetMarketOrderPageList(Req r) {
		JsonObject c = s.me(r);
		if (r.has("account") && !r.s("account").equals(S(c, "Account"))) throw new Fail("E0008", "Token过期,请重新登录");
		List<JsonObject> l = s.where("marketOrders", m -> I(m, "CustomerID") == I(c, "CustomerID") && (!r.has("status") || I(m, "Status") == r.i("status", 1)));
		Collections.reverse(l);
		return jo("MarketOrderPageList", page(l, r));
	}

	// ---- seed orders: {CustomerID, Kind 1-3 mall / 4 nearby, Status, Days, AddressID, Items, Logistics?, DeliveryMode?, SmartBoxID?} ----
	void seed(JsonObject spec) {
		JsonObject c = s.get("customers", "CustomerID", I(spec, "CustomerID")), addr = s.get("addresses", "CustomerAddressID", I(spec, "AddressID"));
		int kind = I(spec, "Kind"), st = I(spec, "Status");
		JsonObject order;
		if (kind == 4) {
			List<Object[]> l = new ArrayList<>();
			for (JsonElement e : spec.getAsJsonArray("Items")) {
				JsonArray a = e.getAsJsonArray();
				JsonObject p = s.get("nearbyProducts", "NearbyProductID", a.get(0).getAsInt()), std = null;
				for (JsonObject x : L(p, "Standard")) if (I(x, "NearbyProductStandardID") == a.get(1).getAsInt()) std = x;
				l.add(new Object[] { p, std, a.get(2).getAsInt() });
			}
			order = buildNearby(c, addr, l, spec.has("DeliveryMode") ? I(spec, "DeliveryMode") : 2, s.get("smartBoxes", "SmartBoxID", I(spec, "SmartBoxID")), "08:00-12:00", "");
		} else {
			List<JsonObject> l = new ArrayList<>();
			for (JsonElement e : spec.getAsJsonArray("Items")) {
				JsonArray a = e.getAsJsonArray();
				l.add(jo("ProductID", a.get(0).getAsInt(), "Quantity", a.get(1).getAsInt(), "DeliveryDate", wcf(System.currentTimeMillis())));
			}
			order = buildMall(c, kind, addr, l, new LinkedHashMap<>());
		}
		String when = wcf(System.currentTimeMillis() + I(spec, "Days") * 86400000L);
		O(order, "Order").addProperty("CreateTime", when);
		for (JsonObject sub : L(order, "SubOrderList")) set(sub, "CreateTime", when, "DeliveryDate", when);
		JsonObject pi = O(order, "PaymentInfo");
		if (st != 0) {
			set(pi, kind == 3 ? "PointPay" : "VoucherPay", D(pi, "OrderAmount"), "NotPayAmount", 0, "PaymentStatus", 1, "PaymentType", 1);
			set(O(order, "Order"), kind == 3 ? "PointPay" : "VoucherPay", D(pi, "OrderAmount"));
		}
		status(order, st, "下单");
		for (JsonObject sub : L(order, "SubOrderList")) {
			if (st == 3) for (JsonObject it : L(sub, "OrderItemList")) set(it, "IsRefund", kind == 4 ? 1 : 0, "Status", kind == 4 ? 0 : 3);
			if (I(sub, "DeliveryMode") == 3 && spec.has("Logistics"))
				s.add("logistics", set(O(spec, "Logistics").deepCopy(), "OrderLogisticsID", s.id(), "SubOrderID", I(sub, "SubOrderID"), "Status", 1));
		}
		s.add("orders", order);
	}
}
