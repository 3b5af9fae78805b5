/*
 * Two parallel arrays: entry i of HOME_TITLES is shown with icon i, so both must keep the same
 * length and order.
 */
package com.ralritec.util;

import com.cailongwang.R;

/** 首页顶部入口 */
public class Resouse {
	public static String[] HOME_TITLES = { "金币商城", "限时抢购", "e菜店", "商家联盟" };
	public static int[] HOME_TITLES_IMG_ID = { R.drawable.about_point, R.drawable.sr_add_cart_red,
			R.drawable.e_store_icon, R.drawable.sgop_58x58 };
}
