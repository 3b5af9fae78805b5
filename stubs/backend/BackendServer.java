// Stand-in for the app's backend server (http://203.0.113.10:8088/ and http://203.0.113.1:8088/) and for the
// outside hosts the app calls (Baidu map web API, express tracking, WebView pages, images). It answers plain
// paths as well as absolute URIs sent to it as an HTTP proxy, so no request leaves this machine.
// Run on its own: java -cp <classes>:<gson jar> backend.BackendServer [port] [seed.json]
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer implements HttpHandler {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/** Paged endpoints and their page key: errors still carry an empty page. */
	static final List<String> PAGES = Arrays.asList("GetCustomerInOutLogPageList:CustomerInOutLogList", "GetOrderInfoFromWeb:OrderPageList",
			"GetNearbyOrderPageList:OrderPageList", "GetUserMessagePageList:UserMessageList", "GetMarketOrderPageList:MarketOrderPageList",
			"GetCartByCustomerID:CartPageList", "GetProductPageList:ProductPageList", "GetShopByNameFromUI:ShopPageList",
			"GetShopCommentPageList:ShopCommentPageList", "GetNearbyProductPageList:ProductPageList",
			"GetNearbyShopUserPageList:ShopNearbyUserPageList", "GetReportShopPageList:ReportShopPageList", "GetAdPageList:AdPageList");
	private static byte[] png;

	final Store s;
	final Outside outside;
	final Map<String, Object[]> routes = new HashMap<>();

	BackendServer(Store s) {
		this.s = s;
		outside = new Outside(s);
		for (Object api : new Object[] { new Accounts(s), new Catalog(s), new Orders(s) })
			for (Method m : api.getClass().getDeclaredMethods())
				if (Modifier.isPublic(m.getModifiers()) && m.getName().contains("_"))
					routes.put(m.getName().replace('_', '/').toLowerCase(), new Object[] { api, m });
	}

	public static void main(String[] a) throws Exception {
		HttpServer h = start(a.length > 0 ? Integer.parseInt(a[0]) : 8088, a.length > 1 ? a[1] : "stubs/backend/seed.json");
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + h.getAddress().getPort() + "/");
	}

	/** Starts on 127.0.0.1 (port 0 = ephemeral) with the default seed; getAddress().getPort() is the bound port. */
	public static HttpServer start(int port) throws Exception {
		return start(port, "stubs/backend/seed.json");
	}

	public static HttpServer start(int port, String seed) throws Exception {
		HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		h.createContext("/", new BackendServer(new Store(seed)));
		h.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		h.start();
		return h;
	}

	@Override
	public void handle(HttpExchange x) {
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			URI u = x.getRequestURI();
			String host = u.getHost() != null ? u.getRawAuthority() : x.getRequestHeaders().getFirst("Host");
			String path = dec(u.getRawPath()).replaceAll("/{2,}", "/");
			Req r = new Req("http://" + host, path);
			if (u.getRawQuery() != null) for (String p : u.getRawQuery().split("&")) {
				int e = p.indexOf('=');
				if (!p.isEmpty()) r.q.put(dec(e < 0 ? p : p.substring(0, e)), e < 0 ? "" : dec(p.substring(e + 1)));
			}
			byte[] in = x.getRequestBody().readAllBytes();
			String ct = x.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) multipart(r, in, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			else if (in.length > 0) try {
				r.body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
			} catch (RuntimeException ignored) {
			}
			String lp = path.toLowerCase();
			// Every image path gets an image: a file stored under /upload/ comes back as it was
			// sent, and any other name or extension gets the same 64 by 64 grey PNG, whereas a
			// real image host returns the picture asked for or an error.
			if (lp.matches(".*\\.(png|jpe?g|gif|webp)")) {
				byte[] up = lp.startsWith("/upload/") ? s.uploads.get(path.substring(8)) : null;
				out = up != null ? up : png();
				type = up != null && !lp.endsWith(".png") ? "image/jpeg" : "image/png";
			} else if (lp.startsWith("/pbb/") || lp.startsWith("/shop/") || lp.startsWith("/subject/")) {
				synchronized (s) {
					out = outside.page(r, path).getBytes(StandardCharsets.UTF_8);
				}
				type = "text/html; charset=utf-8";
			} else {
				JsonObject o;
				synchronized (s) {
					o = lp.startsWith("/geocoder/") ? outside.geocoder(r) : lp.startsWith("/place/") ? outside.suggestion(r) : lp.startsWith("/rest") ? outside.express(r) : api(r);
				}
				out = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
			}
			for (Map.Entry<String, String> h : r.headers.entrySet()) x.getResponseHeaders().set(h.getKey(), h.getValue());
		} catch (Exception e) {
			e.printStackTrace();
			out = GSON.toJson(Store.jo("IsError", 1, "ErrorCode", "E9999", "ErrorMessage", "服务器错误")).getBytes(StandardCharsets.UTF_8);
		}
		try {
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
		} catch (Exception ignored) {
		}
		x.close();
	}

	JsonObject api(Req r) {
		String name = r.seg.length > 1 ? r.seg[1] : "";
		JsonObject env = Store.jo("IsError", 0, "ErrorCode", "", "ErrorMessage", "");
		try {
			Object[] route = routes.get((r.seg[0] + "/" + name).toLowerCase());
			if (route == null) throw new Store.Fail("E0404", "接口不存在: " + String.join("/", r.seg));
			try {
				for (Map.Entry<String, com.google.gson.JsonElement> e : ((JsonObject) ((Method) route[1]).invoke(route[0], r)).entrySet())
					env.add(e.getKey(), e.getValue());
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		} catch (Throwable e) {
			Store.Fail f = e instanceof Store.Fail ? (Store.Fail) e : new Store.Fail("E9999", "服务器错误: " + e);
			if (!(e instanceof Store.Fail)) e.printStackTrace();
			env = Store.jo("IsError", 1, "ErrorCode", f.code, "ErrorMessage", f.getMessage());
			for (String p : PAGES) if (p.startsWith(name + ":")) env.add(p.substring(p.indexOf(':') + 1), Store.jo("Total", 0, "Entity", new com.google.gson.JsonArray()));
			r.headers.clear();
		}
		return env;
	}

	/** %-decodes as UTF-8; raw UTF-8 bytes that arrived as single chars are taken back as bytes. */
	static String dec(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && s.substring(i + 1, i + 3).matches("[0-9a-fA-F]{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100) b.write(c);
			else b.writeBytes(s.substring(i, Character.isHighSurrogate(c) ? ++i + 1 : i + 1).getBytes(StandardCharsets.UTF_8));
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Keeps the first file part (any part name) and puts plain fields into the query. */
	static void multipart(Req r, byte[] in, String boundary) {
		String all = new String(in, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h);
			String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; *filename=\"([^\"]*)\")?").matcher(head);
			if (!m.find()) continue;
			if (m.group(2) != null && r.file == null) {
				r.file = data.getBytes(StandardCharsets.ISO_8859_1);
				r.fileName = m.group(3);
			} else if (m.group(2) == null) r.q.put(m.group(1), new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** A plain grey square, made once (built by hand: AWT must not load beside the app's native graphics). */
	static synchronized byte[] png() throws Exception {
		if (png == null) {
			byte[] raw = new byte[64 * (1 + 64 * 3)];
			for (int i = 0; i < raw.length; i++) raw[i] = i % (1 + 64 * 3) == 0 ? 0 : (byte) 0xDD;
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			DeflaterOutputStream d = new DeflaterOutputStream(z);
			d.write(raw);
			d.close();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			b.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			chunk(b, "IHDR", ByteBuffer.allocate(13).putInt(64).putInt(64).put((byte) 8).put((byte) 2).put(new byte[3]).array());
			chunk(b, "IDAT", z.toByteArray());
			chunk(b, "IEND", new byte[0]);
			png = b.toByteArray();
		}
		return png;
	}

	private static void chunk(ByteArrayOutputStream b, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		b.write(ByteBuffer.allocate(4).putInt(data.length).array());
		b.write(type.getBytes(StandardCharsets.US_ASCII));
		b.write(data);
		b.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
