package com.ralritec.entity;

import java.util.List;

public class InsertOrderRequest {

	public int CustomerID;
	public int IsCoinPay;
	public double OrderAmount;
	public int IsPointPay;
	public int IsCouponPay;
	//超市订单为0，商品订单传递1
	public int OrderType;
	//子订单类型， 1统配订单、2供货订单、3转配订单
	public int SubOrderType;
	//是否使用现金券支付
	public int IsVoucherPay;
	
	//现金客户传递100
	public Integer PaymentType;
	
	//0-web,1-android,2-ios
	public int Soure;
	
	public int CustomerAddressID;
	
	/**
	 * Boxed array, so elements may be null. PaymentType is also a boxed Integer and may be null,
	 * unlike the int fields.
	 */
	public Integer[] ProductIDS;
	
	public int Quantity;
	
	//如果IsCoinPay等于0时，选择的支付方式为4：微信支付 5：支付宝，其中4、5是自定义的类型。
	public int PaymentTypeFromAmount;
	
	//additional info about subType: 拆单，调拨单备注
	public List<SubOrderOtherInfo> SubOrderOtherInfoList;
}
