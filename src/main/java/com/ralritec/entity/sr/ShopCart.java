/*
 * One cart line sent to the server: product id, standard id and quantity.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;

public class ShopCart implements Serializable {
	private static final long serialVersionUID = -6770534707912791798L;
	public int ProductID;
	public int NearbyProductStandardID;
	public int Quantity;
	
}
