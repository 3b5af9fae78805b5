/*
 * Serializable product type of a shop that holds its products; IsSelect is a client-side flag that
 * defaults to false.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;
import java.util.List;

public class ProductType implements Serializable {
	private static final long serialVersionUID = -8403401598575197208L;
	public int NearbyProductTypeID;
	public int ShopID;
	public int Status;
	public String Name;
	public List<NearbyProduct> ProductList;
	public boolean IsSelect = false;

}
