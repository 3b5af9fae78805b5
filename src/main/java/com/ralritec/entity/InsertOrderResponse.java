/*
 * Response to placing an order, with its number, a payment signature string and the still unpaid
 * amount.
 */
package com.ralritec.entity;

/**
 * 生成订单响应实体
 */
public class InsertOrderResponse extends BaseResponse {

	private static final long serialVersionUID = 6119821169332199581L;
	
	/**
	 * 订单号
	 */
	public String OrderNo;

	/**
	 * 签名字符串
	 */
	public String SignString;
	
	public double NotPayAmount;
	
}
