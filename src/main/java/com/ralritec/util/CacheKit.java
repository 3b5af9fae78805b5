/*
 * Overwrites the nearby-shop basket cache with an empty CacheCart that never expires.
 */
package com.ralritec.util;

import android.app.Activity;

import com.ralritec.entity.sr.CacheCart;

public class CacheKit {

	/** 清空附近店铺购物篮 */
	public static void InitSrCart(Activity activity) {
		ACache.get(activity).put("cache_sr_cart", new CacheCart());
	}
}
