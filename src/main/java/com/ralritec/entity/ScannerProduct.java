/*
 * Serializable scanned product with price, weight, cost, production time, validity days and a
 * count. corverFromPrintProduct fills it from a PrintProduct, and IsSelected starts as true for
 * local selection.
 */
package com.ralritec.entity;

import com.ralritec.util.Utils;

import java.io.Serializable;

public class ScannerProduct implements Serializable {
	private static final long serialVersionUID = 8556422036790863506L;
	public int ProductID;
	public String ProductName;
	public double Price;
	public double Weight;
	public double Cost;
	public long ProductionDate;
	public String PrintNo;
	public int ValidDays;
	public int IsStandard;
	public int Num;
	/**本地使用，是否选中*/
	public boolean IsSelected = true;
	
	public void corverFromPrintProduct(PrintProduct prd){
		this.ProductID = prd.MarketProductID;
		this.ProductName = prd.ProductName;
		this.Price = prd.Price;
		this.Weight = prd.Weight;
		// Amount maps to Cost and ExpirationDate to ValidDays, while the production date string is
		// turned into a long through Utils.serverDate2Time.
		this.Cost = prd.Amount;
		this.ProductionDate = Utils.serverDate2Time(prd.ProductionDate);
		this.ValidDays = prd.ExpirationDate; 
		this.IsStandard = prd.IsStandard; 
		// The count always restarts at 1, whatever Quantity the label held.
		this.Num = 1;
		this.PrintNo = prd.PrintNo;
	}
}
