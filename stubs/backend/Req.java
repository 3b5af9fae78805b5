// Stand-in for the app's backend server: one request as its endpoints see it (path, query, JSON body,
// uploaded file) and the headers to send back.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

class Req {
	final String base;
	final String[] seg;
	final Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	final Map<String, String> headers = new LinkedHashMap<>();
	JsonObject body = new JsonObject();
	byte[] file;
	String fileName;

	Req(String base, String path) {
		this.base = base;
		this.seg = path.replaceAll("^/+", "").split("/");
	}

	/** A body key (exact, then ignoring case), else a query key ignoring case. */
	JsonElement get(String k) {
		JsonElement e = body.get(k);
		if (e == null) for (Map.Entry<String, JsonElement> en : body.entrySet()) if (en.getKey().equalsIgnoreCase(k)) e = en.getValue();
		if ((e == null || e.isJsonNull()) && q.containsKey(k)) e = new JsonPrimitive(q.get(k));
		return e == null || e.isJsonNull() ? null : e;
	}

	boolean has(String k) {
		return get(k) != null;
	}

	int i(String k, int def) {
		try {
			return get(k).getAsInt();
		} catch (RuntimeException x) {
			return def;
		}
	}

	double d(String k) {
		try {
			return get(k).getAsDouble();
		} catch (RuntimeException x) {
			return 0;
		}
	}

	String s(String k) {
		JsonElement e = get(k);
		return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	String s(String k, String def) {
		String v = s(k);
		return v == null ? def : v;
	}

	JsonObject o(String k) {
		JsonElement e = get(k);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	JsonArray a(String k) {
		JsonElement e = get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** The n-th path part after the endpoint name, as an id. */
	int arg(int n) {
		try {
			return Integer.parseInt(seg[n + 2]);
		} catch (RuntimeException x) {
			return 0;
		}
	}

	/** The same request with a wrapped object ({"CustomerAddress":{…}}) as its body. */
	Req inner(String k) {
		Req r = new Req(base, "");
		r.q.putAll(q);
		r.body = o(k);
		return r;
	}
}
