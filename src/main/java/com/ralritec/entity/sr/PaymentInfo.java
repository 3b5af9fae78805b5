/*
 * Serializable payment summary of an order: payment type and status, payment number, the amount
 * per payment channel and what remains unpaid.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
	private static final long serialVersionUID = 5719809767434632379L;
	public double PointPay;
	public int PaymentType;
	public int PaymentStatus;
	public double ProductAmount;
	public double CashPay;
	public double DiscountAmount;
	public String PaymentNo;
	public double CoinPay;
	public double VoucherPay;
	public double Freight;
	public double OrderAmount;
	public double CouponPay;
	public double NotPayAmount;

}
