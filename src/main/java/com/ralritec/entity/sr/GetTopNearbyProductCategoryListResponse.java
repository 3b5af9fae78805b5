/*
 * Top-level product category list that also tracks which category is selected; after each
 * ChangeAndSave call at most one is selected. It turns the categories into select entries, with an
 * extra "all" entry at index 0. Whenever the selection changes, it writes itself back to ACache
 * under its class name.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;
import com.ralritec.util.ACache;

import java.util.ArrayList;
import java.util.List;

public class GetTopNearbyProductCategoryListResponse extends BaseResponse {
	private static final long serialVersionUID = -8704010990435312648L;

	public List<SrProductCategory> ProductCategoryList;

	public SrProductCategory getSelectedItem() {
		for (SrProductCategory item : ProductCategoryList) {
			if (item.IsSelected) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Position is left at 0 on every entry built here, but ChangeAndSave reads Position, so the
	 * caller must fill it in. The leading entry is selected only when no category is.
	 */
	public List<SrShopListSelect> getShopListSelectList() {
		List<SrShopListSelect> list = new ArrayList<SrShopListSelect>();
		boolean isHasSelect = false;
		for (SrProductCategory item : ProductCategoryList) {
			SrShopListSelect ii = new SrShopListSelect();
			ii.Content = item.Name;
			ii.IsSelected = item.IsSelected;
			if (ii.IsSelected) {
				isHasSelect = true;
			}
			list.add(ii);
		}
		SrShopListSelect i1 = new SrShopListSelect();
		i1.Content = "全部分类";
		if (isHasSelect) {
			i1.IsSelected = false;
		} else {
			i1.IsSelected = true;
		}
		list.add(0, i1);
		return list;
	}

	public void cleanSelected() {
		for (SrProductCategory item : ProductCategoryList) {
			item.IsSelected = false;
		}
	}

	// Position 0 is the "all categories" entry, so categories are offset by one
	public void ChangeAndSave(ACache cache, SrShopListSelect seleted) {
		cleanSelected();
		if (seleted.Position!=0) {
			// For example, Position 3 selects category index 2, and Position 0 leaves every
			// category cleared.
			ProductCategoryList.get(seleted.Position - 1).IsSelected = true;
		}
		cache.put("GetTopNearbyProductCategoryListResponse", this);
	}
	
	public void ChangeAndSave2(ACache cache, int position) {
		cleanSelected();
		// Unlike ChangeAndSave, position here is a zero-based category index, and -1 means none.
		if (position != -1) {
			ProductCategoryList.get(position).IsSelected = true;
		}
		cache.put("GetTopNearbyProductCategoryListResponse", this);
	}
}
