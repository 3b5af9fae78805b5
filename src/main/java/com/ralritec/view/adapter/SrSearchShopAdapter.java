package com.ralritec.view.adapter;

import android.content.Context;

import com.ralritec.entity.sr.ShopNearbyUser;

import java.util.List;

/**
 * Shop search results: SrShopListAdapter rows, whose preview strip hides when a shop has no products.
 */
public class SrSearchShopAdapter extends SrShopListAdapter {

	public SrSearchShopAdapter(Context context, List<ShopNearbyUser> list) {
		super(context, list);
	}
}
