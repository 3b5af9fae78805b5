// Stand-in for the outside web services the app calls: the Baidu map web API (geocoder, place suggestion),
// the express-tracking API (kuaidiapi) and the product web pages its WebViews load, answered from the store.
package backend;

import static backend.Store.*;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Outside {
	final Store s;

	Outside(Store s) {
		this.s = s;
	}

	/** GET /geocoder/v2/?location=lat,lng: the nearest known place's address and the places around the point. */
	JsonObject geocoder(Req r) {
		double[] ll = lngLat(r.s("location"));
		// No ak key is checked, and any point gets the nearest seeded place however far away it
		// is; the Baidu geocoder needs a valid ak and answers from its own map data.
		if (ll == null || s.t("places").size() == 0) return jo("status", 1, "message", "参数错误");
		double lat = ll[0], lng = ll[1];
		List<JsonObject> l = s.where("places", p -> true);
		l.sort(Comparator.comparingDouble(p -> dist(lng, lat, D(p, "lng"), D(p, "lat"))));
		JsonObject n = l.get(0);
		// Pois within 2000 m are always returned here, while the Baidu geocoder returns them only
		// when the request asks with pois=1.
		List<JsonObject> pois = new ArrayList<>();
		for (JsonObject p : l) {
			double d = dist(lng, lat, D(p, "lng"), D(p, "lat"));
			if (d <= 2000) pois.add(jo("name", S(p, "name"), "addr", S(p, "addr"), "uid", S(p, "uid"), "distance", "" + (int) d, "poiType", "", "tag", "", "tel", "",
					"zip", "", "cp", "", "direction", "", "point", jo("x", D(p, "lng"), "y", D(p, "lat"))));
		}
		return jo("status", 0, "result", jo("location", jo("lng", lng, "lat", lat), "formatted_address", S(n, "province") + S(n, "city") + S(n, "district") + S(n, "street"),
				"business", S(n, "business"), "cityCode", S(n, "cityCode"), "sematic_description", S(n, "name") + "附近", "poiRegions", new ArrayList<>(),
				"addressComponent", jo("country", "中国", "country_code", 0, "province", S(n, "province"), "city", S(n, "city"), "district", S(n, "district"),
						"street", S(n, "street"), "street_number", "", "direction", "", "distance", ""),
				"pois", pois));
	}

	/** GET /place/v2/suggestion?query=&region=: known places whose name or address holds the query, in that city. */
	JsonObject suggestion(Req r) {
		String q = r.s("query", ""), region = r.s("region", "");
		List<JsonObject> l = new ArrayList<>();
		// An empty region matches every city here, while the Baidu suggestion API requires a
		// region.
		if (!q.isEmpty()) for (JsonObject p : s.where("places", p -> (S(p, "name").contains(q) || S(p, "addr").contains(q))
				&& (region.isEmpty() || region.equals(S(p, "cityCode")) || S(p, "city").contains(region))))
			l.add(jo("name", S(p, "name"), "addr", S(p, "addr"), "province", S(p, "province"), "city", S(p, "city"), "district", S(p, "district"),
					"business", S(p, "business"), "cityid", S(p, "cityCode"), "uid", S(p, "uid"), "location", jo("lat", D(p, "lat"), "lng", D(p, "lng"))));
		return jo("status", 0, "message", "ok", "result", l);
	}

	/** GET /rest/?order=&id=: the parcel's steps. */
	JsonObject express(Req r) {
		List<JsonObject> l = s.where("parcels", p -> S(p, "order").equals(r.s("order")));
		if (l.isEmpty()) return jo("errcode", "1", "id", r.s("id"), "order", r.s("order"), "message", "没有查到物流信息", "status", 0);
		JsonObject p = l.get(0);
		return jo("errcode", "0", "id", r.s("id", S(p, "id")), "order", S(p, "order"), "name", S(p, "name"), "message", "ok", "status", I(p, "status"), "data", el(p, "data"));
	}

	static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;");
	}

	/**
	 * The WebView pages: /pbb/ProductDetails.html|GroupBuying.html?Product=id, /Shop/APPProductComment?id= and the topic
	 * pages /Subject/* that an ad's n= names. A topic page links the other ads through the app's page bridge.
	 */
	String page(Req r, String path) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>");
		if (path.startsWith("/Subject/")) {
			for (JsonObject ad : s.where("ads", a -> S(a, "Url").endsWith(path))) b.append("<h3>").append(esc(S(ad, "Name"))).append("</h3>");
			for (JsonObject ad : s.where("ads", a -> S(a, "Url").matches("[pcsk]=.+")))
				b.append("<p><a href=\"javascript:RalriTec.call('").append(S(ad, "Url").charAt(0)).append("','").append(esc(S(ad, "Url").substring(2)))
						.append("')\"><img src=\"").append(S(ad, "Logo")).append("\" width=\"100%\">").append(esc(S(ad, "Name"))).append("</a></p>");
			return b.append("</body></html>").toString();
		}
		JsonObject p = s.get("products", "ProductID", r.i(path.startsWith("/pbb/") ? "Product" : "id", 0));
		if (p == null) b.append("<p>页面不存在</p>");
		else if (path.startsWith("/pbb/")) b.append("<img src=\"").append(S(p, "Thumbnail")).append("\" width=\"100%\"><h3>").append(esc(S(p, "ProductName")))
				.append("</h3><p>￥").append(String.format("%.2f", Catalog.unitPrice(p))).append("</p>").append(S(p, "Info") == null ? "" : S(p, "Info"));
		else {
			List<JsonObject> cs = s.where("comments", c -> I(c, "ProductID") == I(p, "ProductID"));
			if (cs.isEmpty()) b.append("<p>暂无评价</p>");
			for (JsonObject c : cs) {
				b.append("<div><b>").append(esc(S(c, "NickName"))).append("</b> ").append(fmt("yyyy-MM-dd", ms(S(c, "CreateTime"))))
						.append("<p>").append(esc(S(c, "Content"))).append("</p>");
				String pics = S(c, "Picture") == null ? "" : S(c, "Picture").trim();
				if (!pics.isEmpty()) for (String pic : pics.split(","))
					b.append("<img src=\"").append(pic).append("\" width=\"60\" onclick=\"RalriTec.ShowPic('").append(pics).append("')\">");
				b.append("</div>");
			}
		}
		return b.append("</body></html>").toString();
	}
}
