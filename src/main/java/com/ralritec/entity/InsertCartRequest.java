package com.ralritec.entity;

/**
 * 添加购物车
 * 
 */
public class InsertCartRequest {

	/**
	 * 商品ID
	 */
	public int ProductID;
	
	/**
	 * 数量
	 */
	public int Quantity;
	
	/**
	 * 用户ID
	 */
	public int CustomerID;
	
	/**
	 * 送货日期
	 */
	public String DeliveryDate;
}
