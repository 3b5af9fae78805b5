/*
 * Holds the flat list of all product categories, where ParentID 0 marks a top-level entry, and
 * derives views from it. getCategoryList rebuilds each top entry's SecondaryList from the flat
 * list. setSelect and cleanSelect set IsSelected on the same shared objects, which getSelectList
 * then reads to build selector rows.
 */
package com.ralritec.entity;

import com.ralritec.entity.sr.SrShopListSelect;

import java.util.ArrayList;
import java.util.List;

public class GetProductCategoryAllResponse extends BaseResponse {

	private static final long serialVersionUID = 4643357248231590189L;

	/**
	 * 全部商品分类（一级与二级）
	 */
	public List<ProductCategory> ProductCategoryList;

	public List<ProductCategory> getAllSecondary() {
		List<ProductCategory> list = new ArrayList<ProductCategory>();
		for (ProductCategory pc : ProductCategoryList) {
			if (pc.ParentID != 0) {
				list.add(pc);
			}
		}
		return list;
	}

	public List<ProductCategory> getCategoryList() {

		List<ProductCategory> list = new ArrayList<ProductCategory>();

		for (ProductCategory pc : ProductCategoryList) {
			if (pc.ParentID == 0) {
				list.add(pc);
			}
		}

		for (ProductCategory pc : list) {
			// Clearing first keeps repeated calls from appending the same children twice.
			pc.SecondaryList.clear();
			for (ProductCategory pc2 : ProductCategoryList) {
				if (pc.ProductCategoryID == pc2.ParentID) {
					pc.SecondaryList.add(pc2);
				}
			}
		}
		return list;
	}

	public void cleanSelect() {
		for (ProductCategory pc : ProductCategoryList) {
			pc.IsSelected = false;
		}
	}

	/**
	 * Clears every flag first, then marks only the first category with the given ID; an unknown ID
	 * leaves nothing selected.
	 */
	public void setSelect(int ID) {

		for (ProductCategory pc : ProductCategoryList) {
			pc.IsSelected = false;
		}

		for (ProductCategory pc : ProductCategoryList) {
			if (pc.ProductCategoryID == ID) {
				pc.IsSelected = true;
				// Selecting a child also marks its parent, e.g. selecting child 12 under parent 3
				// flags both 12 and 3.
				if (pc.ParentID != 0) {
					for (ProductCategory pc2 : ProductCategoryList) {
						if (pc2.ProductCategoryID == pc.ParentID) {
							pc2.IsSelected = true;
						}
					}
				}
				break;
			}
		}
	}

	public List<SrShopListSelect> getSelectList() {
		List<SrShopListSelect> mList = new ArrayList<SrShopListSelect>();
		SrShopListSelect c1 = new SrShopListSelect();
		c1.Content = "全部分类";
		c1.IsSelected = false;
		mList.add(c1);
		// The leading all-categories row stays selected only when no top category is flagged.
		boolean HasSelect = true;
		List<ProductCategory> list = getCategoryList();
		for (ProductCategory cc : list) {
			SrShopListSelect c2 = new SrShopListSelect();
			c2.Content = cc.Name;
			if(cc.IsSelected){
				HasSelect = false;
			}
			c2.IsSelected = cc.IsSelected;
			mList.add(c2);
		}
		c1.IsSelected = HasSelect;
		return mList;
	}
}
