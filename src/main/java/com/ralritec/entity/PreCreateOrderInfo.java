/*
 * Serializable pre-order summary for one shop with its products, quantity, freight, discount,
 * order amount and delivery date.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PreCreateOrderInfo implements Serializable {

	private static final long serialVersionUID = -6632950851899517564L;

	public List<PreCreatePrduct> PreCreatePrductList;

	public double DiscountAmount;
	public int Quantity;
	public double Freight;
	public double OrderAmount;
	public String ShopName;
	public int ShopID;
	public String DeliveryDate;

	/**
	 * Collects product IDs in list order, keeping duplicates; an empty product list gives an empty
	 * result.
	 */
	public List<Integer> getSubOrderProductIDS() {
		List<Integer> list = new ArrayList<Integer>();
		for (PreCreatePrduct pd : PreCreatePrductList) {
			list.add(pd.ProductID);
		}
		return list;
	}

}
