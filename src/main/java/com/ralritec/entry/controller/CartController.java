/*
 * Loads a customer's cart with a cache-first pattern. GetCartByCustomerID copies any cached
 * CartPageList into the caller's response object at once, then posts the request with the stored
 * token. On success it caches the reply under cacheName, refreshes the caller's object and sends
 * the Handler a Message whose obj is cacheName; on failure it keeps the cached list, if any, and
 * sends no message.
 */
package com.ralritec.entry.controller;

import android.os.Handler;
import android.os.Message;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.GetCartByCustomerIDResponse;
import com.ralritec.log.CLog;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;

import java.util.Map;

public class CartController extends BaseController{


	private String token="";
	private ACache aCache;
	
	public CartController(AQuery aq, ACache mCache, Handler mHandler) {
		super(aq, mCache, mHandler);
		this.aCache = mCache;
	}
	
	/**
	 * @param cacheName 缓存KEY
	 * @param dataRequest 请求数据Map
	 * @param outResponse 输出数据GetCartByCustomerIDResponse
	 */
	public void GetCartByCustomerID(final String cacheName,Map<String, Object> dataRequest,final GetCartByCustomerIDResponse outResponse){
		// Read on every call so the latest stored token is used; if none is stored, string
		// concatenation puts "null" into the query.
		token = aCache.getAsString("token");
		final GetCartByCustomerIDResponse cacheResponse = (GetCartByCustomerIDResponse) mCache.getAsObject(cacheName);
		// The caller's object is filled before the request goes out, so a cached cart is visible
		// even if the reply never arrives.
		if(cacheResponse!=null){
			outResponse.CartPageList = cacheResponse.CartPageList;
		}
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Order/GetCartByCustomerID?token=" + token, getRequestEntry(dataRequest), GetCartByCustomerIDResponse.class, new AjaxCallback<GetCartByCustomerIDResponse>(){
			@Override
            public void callback(String url, GetCartByCustomerIDResponse response, AjaxStatus status) {
				// log without the query string so the token is not written out
				CLog.e(url == null ? null : url.split("\\?")[0]);
				if (response != null && response.IsError == 0) {
					mCache.put(cacheName, response);
					outResponse.CartPageList = response.CartPageList;
					Message msg = new Message();
					msg.obj = cacheName;
	    			mHandler.sendMessage(msg);
				}else{
					if(cacheResponse!=null)
					outResponse.CartPageList = cacheResponse.CartPageList;
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
}
