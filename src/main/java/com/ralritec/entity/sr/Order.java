/*
 * Serializable order header: number, customer, status, amounts, and how the total splits across
 * cash, points, coins, coupons and vouchers.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;

public class Order implements Serializable {
	private static final long serialVersionUID = -3582348462282467163L;
	public String CreateTime;
	public String OrderNo;
	public int CustomerID;
	public int OrderID;
	public int Status;
	public double CouponPay;
	public int Source;
	public double PointPay;
	public double CoinPay;
	public double VoucherPay;
	public double DiscountAmount;
	public double FloatAmount;
	public double Freight;
	public int OrderType;
	public double OrderAmount;
	public double ProductAmount;
	public double CashPay;

	
}
