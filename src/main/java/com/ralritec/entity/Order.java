package com.ralritec.entity;

import java.io.Serializable;

/**
 * 订单实体
 */
public class Order implements Serializable {

	/**
	 * Keep this UID fixed so serialized orders still load. The payment parts are separate doubles,
	 * and nothing here checks that they add up to OrderAmount.
	 */
	private static final long serialVersionUID = -5449556268716471449L;
	
	/**
	 * 编号
	 */
	public int OrderID;
	
	/**
	 * 抵扣金额
	 */
	public double DiscountAmount;
	
	/**
	 * 运费
	 */
	public double Freight;
	
	/**
	 * 商品金额
	 */
	public double ProductAmount;
	
	/**
	 * 订单金额
	 */
	public double OrderAmount;
	
	/**
	 * 现金支付金额
	 */
	public double CashPay;
	
	/**
	 * 云币支付金额
	 */
	public double CoinPay;
	
	/**
	 * 积分支付金额
	 */
	public double PointPay;
	
	/**
	 * 订单编号
	 */
	public String OrderNo;
	
	/**
	 * 现金券金额
	 */
	public double VoucherPay;
	
	/**
	 * 状态  0-失败，1-成功
	 */
	public int Status;
	
	/**
	 * 来源 0-web，1-android，2-ios
	 */
	public int Source;
	
	/**
	 * 用户编号
	 */
	public int CustomerID;
	
	/**
	 * 创建时间
	 */
	public String CreateTime;
	
	/**
	 * 卡卷支付金额
	 */
	public double CouponPay;
	
	/**
	 * 订单类型  1代配现金单
	 */
	public int OrderType;
}
