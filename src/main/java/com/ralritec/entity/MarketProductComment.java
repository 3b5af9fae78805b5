/*
 * Serializable product review linking a customer, an order line and a market product to a star
 * level from 1 to 5, with display name and thumbnail.
 */
package com.ralritec.entity;

import java.io.Serializable;

/**
 * 商品评价新增
 * 
 */
public class MarketProductComment implements Serializable {

	private static final long serialVersionUID = 6273331257786407843L;
	/**
	 * 编号
	 */
	public int CommentID;
	/**
	 * 精品商城商品编号
	 */
	public int MarketProductID;
	/**
	 * 商品名称
	 */
	public String ProductName;
	public int OrderID;
	/**
	 * 商城订单商品编号
	 */
	public int MarketOrderItemID;
	/**
	 * 客户编号
	 */
	public int CustomerID;
	/**
	 * 评价等级 1星/2星/3星/4星/5星评
	 */
	public int Level;
	/**
	 * 缩略图
	 */
	public String Thumbnail;
}
