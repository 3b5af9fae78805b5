/*
 * Serializable payment breakdown of an order by payment channel, with getPayMethod building a
 * readable summary of the amounts actually paid.
 */
package com.ralritec.entity;

import java.io.Serializable;

/**
 * 支付信息实体
 */
public class PaymentInfo implements Serializable {

	private static final long serialVersionUID = 7320755622482720820L;
	
	/**
	 *  PaymentTypeCashPay\PaymentTypeAddvance 代表现金支付;
	 *  PaymentTypeCoinPay 代表现金券支付;
	 *  PaymentTypePointPay 代表云币支付;
	 *  PaymentTypeCouponPay 代表卡卷支付
	 */
	public int PaymentType;
	
	/**
	 * 支付编号  供货单编号
	 */
	public String PaymentNo;
	
	/**
	 *  待付款为0 已支付为1  关闭状态为2
	 */
	public int PaymentStatus;
	
	/**
	 * 商品金额
	 */
	public double ProductAmount;
	
	/**
	 * 运费
	 */
	public double Freight;
	
	/**
	 * 优惠金额
	 */
	public double DiscountAmount;

	/**
	 * 现金
	 */
	public double CashPay;
	
	/**
	 * 提货券
	 */
	public double VoucherPay;
	
	/**
	 * 金币
	 */
	public double PointPay;
	
	/**
	 * 卡券
	 */
	public double CouponPay;
	
	/**
	 * 现金币
	 */
	public double CoinPay;
	
	/**
	 * 订单总金额
	 */
	public double OrderAmount;
	
	/**
	 * 未支付金额
	 */
	public double NotPayAmount;
	
	/**
	 * 获取支付方式字符串
	 * @return 支付方式字符串
	 */
	public String getPayMethod(){
		// Adds a part for each positive amount in a fixed order, every part after the first
		// starting with a plus; e.g. CashPay 10, VoucherPay 5 and PointPay 2 give
		// "+现金支付15.0元+支付2.0金币" before the leading plus is stripped.
		String method = "";
		
		if(this.CoinPay>0){
			method += "现金券支付"+this.CoinPay+"元";
		}
		
		// Cash and voucher amounts are merged into one cash figure.
		if(this.CashPay>0 || this.VoucherPay>0){
			method += "+现金支付"+(this.CashPay+this.VoucherPay)+"元";
		}
		
		if(this.PointPay>0){
			method+= "+支付"+this.PointPay+"金币";
		}
		
		if(this.CouponPay>0){
			method+= "+抵用券支付"+this.CouponPay+"元";
		}
		
		if(method.equals("")){
			method+= "未支付";
		}
		// The string is never empty here, because 未支付 was added just before when it was.
		if(method.charAt(0)=='+'){
			method=method.substring(1);
		}
		return method;
	}
}
