/*
 * Base for the request controllers: it holds the AQuery, cache and Handler that subclasses use to
 * post requests, cache replies and notify the UI. getRequestEntry wraps a request map as a UTF-8
 * JSON body under the "%entity" key, which AQuery sends as the raw post entity.
 */
package com.ralritec.entry.controller;

import android.os.Handler;

import com.androidquery.AQuery;
import com.ralritec.log.CLog;
import com.ralritec.util.ACache;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class BaseController {
	protected AQuery aq ;
	protected ACache mCache;
	protected Handler mHandler;
	protected Gson gson = new Gson();
	/**
	 * Sent in Message.arg1 to mark a load-more reply, so the handler appends to its list instead
	 * of clearing it first.
	 */
	public static final int LOAD_MORE = 2;
	public BaseController(AQuery aq,ACache mCache,Handler mHandler){
		this.aq = aq;
		this.mCache = mCache;
		this.mHandler = mHandler;
	}
	
	public Map<String,Object> getRequestEntry(Map<String, Object> request){
		StringEntity entity;
		try {
			entity = new StringEntity(gson.toJson(request), "UTF-8");
			CLog.e("request::::"+gson.toJson(request));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("%entity", entity);
		return map;
	}
}
