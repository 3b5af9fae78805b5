/*
 * Response for one shop; Recombine pushes the shop's delivery amount, location and delivery times
 * into its products.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;

public class GetNearbyShopUserResponse extends BaseResponse {
	private static final long serialVersionUID = 4100146796928563684L;

	public ShopNearbyUser ShopNearbyUser;

	// Copies the shop's delivery data onto every product of every type
	public void Recombine() {
		// Only products reached through NearbyProductTypeList are updated, and entries in
		// NearbyProductList are left as they are. Both ShopNearbyUser and the type list must be
		// non-null.
		for (ProductType t : ShopNearbyUser.NearbyProductTypeList) {
			for (NearbyProduct p : t.ProductList) {
				p.DeliveryAmount = ShopNearbyUser.DeliveryAmount;
				p.Location = ShopNearbyUser.Location;
				p.DeliveryTime = ShopNearbyUser.DeliveryTimeList;
			}
		}
	}
}
