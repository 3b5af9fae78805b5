/*
 * Decodes the response bytes with the charset AQuery reports, then maps the JSON onto the
 * requested class, building a fresh Gson for each call.
 */
package com.ralritec.util;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;
import com.google.gson.Gson;

import java.nio.charset.Charset;

/** AQuery转换器：用Gson把响应体解析为请求的类型 */
public class GsonTransformer implements Transformer {

	public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
		return new Gson().fromJson(new String(data, Charset.forName(encoding)), type);
	}
}
