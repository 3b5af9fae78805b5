/*
 * Serializable price entry of a product, tied to a customer level and price type. Product.getPrice
 * reads the Price of the first such entry.
 */
package com.ralritec.entity;

import android.annotation.SuppressLint;

import java.io.Serializable;

public class ProductPrice implements Serializable{
	private static final long serialVersionUID = 500052501385551830L;
	public int ProductPriceID;
	public int Status;
	public int ProductID;
	public double Price;
	public int CustomerLevel;
	public int PriceType;
	
	@SuppressLint("DefaultLocale")
	public String getPrice() {
		// Always formats two decimals, so 8.5 gives "8.50"; the decimal separator follows the
		// default locale.
		return String.format("%.2f", Price);
	}

	public void setPrice(double price) {
		Price = price;
	}
	
}
