/*
 * Fixed list of six shop sort options with one entry selected at a time, starting with the first.
 */
package com.ralritec.entity.sr;

import java.util.ArrayList;
import java.util.List;

public class SrShopListFilter {

	/**
	 * Anonymous ArrayList subclass filled in its instance initializer; it declares a
	 * serialVersionUID because ArrayList is Serializable.
	 */
	public List<SrShopListSelect> filter = new ArrayList<SrShopListSelect>() {
		private static final long serialVersionUID = -8069569728964509944L;

		{
			SrShopListSelect b0 = new SrShopListSelect();
			b0.Content = "综合排序";
			b0.IsSelected = true;
			add(b0);
			SrShopListSelect b1 = new SrShopListSelect();
			b1.Content = "评价最高";
			add(b1);
			SrShopListSelect b2 = new SrShopListSelect();
			b2.Content = "月销量最高";
			add(b2);
			SrShopListSelect b3 = new SrShopListSelect();
			b3.Content = "距离最近";
			add(b3);
			SrShopListSelect b4 = new SrShopListSelect();
			b4.Content = "起送金额最低";
			add(b4);
			SrShopListSelect b5 = new SrShopListSelect();
			b5.Content = "速度最快";
			add(b5);
		}
	};

	public void cleanSelected() {
		for (SrShopListSelect item : filter) {
			item.IsSelected = false;
		}
	}

	public void ChangeAndSave2(int position) {
		cleanSelected();
		// position must be an index from 0 to 5; any other value throws IndexOutOfBoundsException
		// after every entry has already been cleared.
		filter.get(position).IsSelected = true;
	}
}
