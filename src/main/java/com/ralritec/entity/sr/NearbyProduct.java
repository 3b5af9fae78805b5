/*
 * Serializable nearby product as sent by the server, plus two client-side fields for the cart.
 */
package com.ralritec.entity.sr;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.List;

@SuppressLint("DefaultLocale")
public class NearbyProduct implements Serializable {
	private static final long serialVersionUID = 2088235835312310713L;
	public int NearbyProductID;
	public int ShopID;
	public String Thumbnail;
	public String ShopName;
	public String CategoryName;
	public String Name;
	public String TypeName;
	public String Description;
	public String UnitName;
	public int UnitNum;
	public int ProductCategoryID;
	public int ProductTypeID;
	public int IsWeight;
	public int Stock;
	public int Sales;
	public int Status;
	public List<Standard> Standard;
	public List<DeliveryTime> DeliveryTime;
	public String Location;
	public double ServiceFee;
	public double Price;
	public double DeliveryAmount;

	/**
	 * SelectedStandard and Num are set on the client. CacheCart reads them for ids, quantities and
	 * prices and expects SelectedStandard to be non-null.
	 */
	public Standard SelectedStandard = null;
	public int Num = 0;

	public String getPrice() {
		// Two decimals in the default locale, so 3.5 gives "3.50"; the SuppressLint on the class
		// covers this format call.
		return String.format("%.2f", Price);
	}

}
