/*
 * Client-side cart of products, saved to ACache under the key "cache_sr_cart". Each entry is a
 * NearbyProduct whose SelectedStandard and Num carry the chosen variant and quantity. The totals
 * and the ShopCart request lines are all computed from these two fields. Methods that match on a
 * standard expect SelectedStandard to be set on every entry.
 */
package com.ralritec.entity.sr;

import com.ralritec.util.ACache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheCart implements Serializable {
	private static final long serialVersionUID = 66929363696030327L;

	public List<NearbyProduct> list = new ArrayList<NearbyProduct>();
	public double Freight;
	public double OrderAmount;

	/**
	 * Turns each cart entry into a ShopCart line of product id, standard id and quantity, kept in
	 * list order.
	 */
	public List<ShopCart> getShopCarts() {
		List<ShopCart> carts = new ArrayList<ShopCart>();
		for (NearbyProduct p : list) {
			ShopCart cart = new ShopCart();
			cart.ProductID = p.NearbyProductID;
			cart.NearbyProductStandardID = p.SelectedStandard.NearbyProductStandardID;
			cart.Quantity = p.Num;
			carts.add(cart);
		}

		return carts;
	}

	public int getCartNum() {
		int num = 0;
		for (NearbyProduct item : list) {
			num += item.Num;
		}
		return num;
	}

	public double getCartAllMoney() {
		double num = 0;
		for (NearbyProduct item : list) {
			// For example, 2 items at 3.5 plus 1 at 4.0 gives 11.0.
			num += item.Num * item.SelectedStandard.Price;
		}
		return num;
	}

	public NearbyProduct getProductById(int id) {
		for (NearbyProduct np : list) {
			// Matches on product id alone, so if one product has several standards, the first
			// entry is returned.
			if (np.NearbyProductID == id) {
				return np;
			}
		}
		return null;
	}

	public void DeleteById(int id, int NearbyProductStandardID) {
		for (NearbyProduct np : list) {
			if (np.NearbyProductID == id
					&& np.SelectedStandard.NearbyProductStandardID == NearbyProductStandardID) {
				list.remove(np);
				// Leaving the loop right after the removal keeps the for-each iterator from
				// advancing over a list that has changed.
				break;
			}
		}
	}

	// Replaces any entry with the same product and standard, then persists the cart
	public void AddAndSave(ACache mCache, NearbyProduct np) {
		DeleteById(np.NearbyProductID, np.SelectedStandard.NearbyProductStandardID);
		list.add(np);
		mCache.put("cache_sr_cart", this);
	}

	public NearbyProduct IsHave(int id, int NearbyProductStandardID) {
		for (NearbyProduct np : list) {
			if (np.NearbyProductID == id
					&& np.SelectedStandard.NearbyProductStandardID == NearbyProductStandardID) {
				return np;
			}
		}
		return null;
	}
}
