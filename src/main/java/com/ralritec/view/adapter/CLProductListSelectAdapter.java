package com.ralritec.view.adapter;

import android.content.Context;

import com.ralritec.entity.sr.SrShopListSelect;

import java.util.List;

/**
 * The category drop-down rows of the product list: the same rows as SrShopListSelectAdapter.
 */
public class CLProductListSelectAdapter extends SrShopListSelectAdapter {

	public CLProductListSelectAdapter(Context context, List<SrShopListSelect> list, IOnSelected iOnSelected) {
		super(context, list, iOnSelected);
	}
}
