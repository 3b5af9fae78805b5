/*
 * Plain record of a printed product line: print number, product ID, count, amount, weight,
 * production date and price.
 */
package com.ralritec.entity;

public class ProductItem {
	public String PrintNo;
	public int MarketProductID;
	public int Count;
	public double Amount;
	public double Weight;
	public String ProductionDate;
	public double Price;
}
