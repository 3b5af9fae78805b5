/*
 * Shop header for a grouped cart, with ShopID as a string and two selection flags.
 */
package com.ralritec.entity;

public class CartResponseShop {

	public String ShopID;
	public String ShopName;
	public boolean IsEditShowSelected = false;
	public boolean IsShowSelected = true;
}
