/*
 * Response for one product plus the shop's delivery data; Recombine copies that data onto the
 * product.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;

import java.util.List;

public class GetNearbyProductByIDResponse extends BaseResponse {
	private static final long serialVersionUID = -9042234996751549838L;

	public boolean IsBussiness;

	public NearbyProduct Product;
	public double DeliveryAmount;
	public String Location;
	public List<DeliveryTime> DeliveryTime;

	// Copies the shop-level delivery data onto the product
	public void Recombine() {
		// Product must be non-null. The DeliveryTime list is assigned by reference, so the product
		// and the response share one list.
		this.Product.DeliveryAmount = this.DeliveryAmount;
		this.Product.Location = this.Location;
		this.Product.DeliveryTime = this.DeliveryTime;
	}
}
