/*
 * Serializable record of one printed product label: product ID, production date text, price,
 * amount, weight, expiration days, name, standard flag, quantity and print number.
 * ScannerProduct.corverFromPrintProduct copies these fields into a ScannerProduct.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class PrintProduct implements Serializable{
	private static final long serialVersionUID = -3232992681264980606L;
	public int MarketProductID;
	public String ProductionDate;
	public double Price;
	public double Amount;
	public double Weight;
	public int ExpirationDate;
	public String ProductName;
	public int IsStandard; 
	public int Quantity;
	public String PrintNo;
}
