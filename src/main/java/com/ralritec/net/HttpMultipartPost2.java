/*
 * The file is sent as a single part named "file" over a plain HttpURLConnection, and the response
 * is buffered whole and decoded as UTF-8.
 */
package com.ralritec.net;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 以multipart上传文件，在主线程把响应体交给IAsynDealDo(失败时为null) */
public class HttpMultipartPost2 extends AsyncTask<Void, Void, String> {
	private final String filePath;
	private final String url;
	private final IAsynDealDo dealDo;

	public HttpMultipartPost2(Context context, String filePath, String url, IAsynDealDo dealDo) {
		this.filePath = filePath;
		this.url = url;
		this.dealDo = dealDo;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("file", new FileBody(new File(filePath)));
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// This header carries the entity's boundary, which must match the one writeTo emits,
			// or the server cannot split the parts.
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			try (OutputStream out = conn.getOutputStream()) {
				entity.writeTo(out);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// getInputStream throws for error statuses, so a 4xx or 5xx reply also ends as null.
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
			}
			conn.disconnect();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		dealDo.dealDo(result);
	}
}
