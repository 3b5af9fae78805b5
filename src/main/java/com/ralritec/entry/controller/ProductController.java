/*
 * Fetches paged product lists with the same cache-first pattern as the cart. Both methods copy a
 * cached ProductPageList into the caller's response object, post the map as JSON, fill the object
 * from a good reply and send the Handler a Message with cacheName in obj. getProduct caches good
 * replies and, when both server and cache fail, hands back an empty page instead of leaving the
 * list unset. loadMore never writes the cache, marks its message with arg1 LOAD_MORE, and always
 * invokes the ICallBack afterwards.
 */
package com.ralritec.entry.controller;

import android.os.Handler;
import android.os.Message;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ralritec.entity.GetProductPageListResponse;
import com.ralritec.entity.PageList;
import com.ralritec.entity.Product;
import com.ralritec.log.CLog;
import com.ralritec.util.ACache;
import com.ralritec.util.GsonTransformer;

import java.util.ArrayList;
import java.util.Map;

public class ProductController extends BaseController {

	public ProductController(AQuery aq, ACache mCache, Handler mHandler) {
		super(aq, mCache, mHandler);
	}
	
	/**
	 * @param cacheName 缓存KEY
	 * @param map 请求数据Map
	 * @param outResponse 输出数据GetProductPageListResponse
	 */
	public void getProduct(final String cacheName,Map<String, Object> map,final GetProductPageListResponse outResponse){
		final GetProductPageListResponse cacheResponse = (GetProductPageListResponse) mCache.getAsObject(cacheName);
		if(cacheResponse!=null){
			outResponse.ProductPageList = cacheResponse.ProductPageList;
		}
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Product/GetProductPageList", getRequestEntry(map), GetProductPageListResponse.class, new AjaxCallback<GetProductPageListResponse>(){
			@Override
            public void callback(String url, GetProductPageListResponse response, AjaxStatus status) {
				CLog.e(url);
				if (response != null && response.IsError == 0) {
					// Only replies with IsError 0 are cached, so a failed request never overwrites
					// a good cached page.
					mCache.put(cacheName, response);
					outResponse.ProductPageList = response.ProductPageList;
					Message msg = new Message();
					msg.obj = cacheName;
	    			mHandler.sendMessage(msg);
				}else{
					if(cacheResponse!=null){
						outResponse.ProductPageList = cacheResponse.ProductPageList;
					}else{
						// Example: no network and nothing cached under cacheName gives a PageList
						// whose entity is an empty list, and no Handler message is sent.
						PageList<Product> pl = new PageList<Product>();
						pl.setEntity(new ArrayList<Product>());
						outResponse.ProductPageList = pl;
					}
				}
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
	
	public void loadMore(final String cacheName,Map<String, Object> map,final GetProductPageListResponse outResponse, final ICallBack<GetProductPageListResponse> callback){
		final GetProductPageListResponse cacheResponse = (GetProductPageListResponse) mCache.getAsObject(cacheName);
		if(cacheResponse!=null){
			outResponse.ProductPageList = cacheResponse.ProductPageList;
		}
		aq.transformer(new GsonTransformer()).ajax("http://203.0.113.10:8088/Product/GetProductPageList", getRequestEntry(map), GetProductPageListResponse.class, new AjaxCallback<GetProductPageListResponse>(){
			@Override
            public void callback(String url, GetProductPageListResponse response, AjaxStatus status) {
				CLog.e(url);
				if (response != null && response.IsError == 0) {
					// The new page replaces the field rather than being merged here; the handler
					// sees arg1 LOAD_MORE and appends it to what it already shows.
					outResponse.ProductPageList = response.ProductPageList;
					Message msg = new Message();
					msg.obj = cacheName;
					msg.arg1 = LOAD_MORE;
	    			mHandler.sendMessage(msg);
				}else{
					if(cacheResponse!=null)
					outResponse.ProductPageList = cacheResponse.ProductPageList;
				}
				// Runs on both success and failure, after any Handler message has been queued, so
				// the caller is told even when the request fails.
				callback.callback(outResponse);
			}
		}.header("Content-Type", "application/json;charset=UTF-8").method(AQuery.METHOD_POST));
	}
	
}
