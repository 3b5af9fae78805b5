/*
 * Makes every HTTP request of the test JVM reach the backend server running in-process. start
 * launches that server once on port 0, which lets the system choose, and keeps the chosen port in
 * a system property. It then routes both HttpURLConnection and android-query's shared
 * DefaultHttpClient through the server as a proxy. call is the tests' own client. It runs start
 * first, so every call also reapplies the proxy. It returns the response JSON, with the session
 * token from the __WCFCONTEXT header added as "token".
 */
package com.ralritec;

import android.graphics.BitmapFactory;

import com.androidquery.callback.AbstractAjaxCallback;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Method;

/**
 * Test setting that points the app at the backend stand-in (stubs/backend): starts it on 127.0.0.1 once per JVM
 * and makes it the HTTP proxy of android-query's shared client and of HttpURLConnection (Picasso), so no request
 * goes to the app's fixed addresses.
 */
public final class TestBackend {

	private TestBackend() {
	}

	/** Idempotent; returns the stand-in's port. Call again after AQuery's setSSF/setReuseHttpClient, which drop the client. */
	public static synchronized int start() {
		try {
			// A system property lasts as long as the JVM, so the server is started only once
			// however often start runs.
			String port = System.getProperty("testbackend.port");
			if (port == null) {
				port = String.valueOf(backend.BackendServer.start(0).getAddress().getPort());
				System.setProperty("testbackend.port", port);
			}
			// Native graphics take their JNI class references on the first file-descriptor decode: take them here, on
			// the test's thread, and not on an image worker of android-query, whose threads may be interrupted then.
			File warm = File.createTempFile("warm", ".png");
			FileInputStream in = new FileInputStream(warm);
			BitmapFactory.decodeFileDescriptor(in.getFD());
			in.close();
			warm.delete();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", port);
			// An empty list, so that no host, localhost included, bypasses the proxy.
			System.setProperty("http.nonProxyHosts", "");
			// getClient is reached by reflection because it is not accessible. The proxy is set on
			// the client instance returned here, so a client created later has no proxy until
			// start runs again.
			Method getClient = AbstractAjaxCallback.class.getDeclaredMethod("getClient");
			getClient.setAccessible(true);
			((DefaultHttpClient) getClient.invoke(null)).getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost("127.0.0.1", Integer.parseInt(port)));
			return Integer.parseInt(port);
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in", e);
		}
	}

	/** Asks the backend stand-in directly, as the app does: GET without a body, else POST of the body as JSON. */
	public static JsonObject call(String pathAndQuery, Object body) throws Exception {
		start();
		// This host is never contacted itself. The proxy properties send the request, with its
		// full URL, to the local server.
		HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8088/" + pathAndQuery).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = c.getOutputStream();
			out.write(new Gson().toJson(body).getBytes("UTF-8"));
			out.close();
		}
		// For an error status HttpURLConnection throws IOException here, so a failing request ends
		// the test with that exception.
		InputStream in = c.getInputStream();
		JsonObject o = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
		in.close();
		String token = c.getHeaderField("__WCFCONTEXT");
		if (token != null) {
			o.addProperty("token", token);
		}
		return o;
	}
}
