/*
 * Serializable line of a market order: the product bought, its quantity, unit price, weight and
 * total. It also carries audit fields and a ParentID and Index used for ordering.
 */
package com.ralritec.entity;

import java.io.Serializable;

/**
 * 订单下的商品列表
 * 
 *
 */
public class MarketOrderItem implements Serializable {

	private static final long serialVersionUID = 6119027577362392644L;
	/**
	 * 编号
	 */
	public int MarketOrderItemID;
	/**
	 * 商城订单主表编号
	 */
	public int MarketOrderID;
	/**
	 * 柜机盒子编号
	 */
	public int BoxProductID;
	/**
	 * 订单编号
	 */
	public int OrderID;
	/**
	 * 商品名称
	 */
	public String ProductName;
	/**
	 * 购买数量
	 */
	public int Quantity;
	/**
	 * 商品单价
	 */
	public double UnitPrice;
	/**
	 * 重量
	 */
	public double Weight;
	/**
	 * 总价
	 */
	public double Amount;
	/**
	 * 大图
	 */
	public String Thumbnail;
	/**
	 * 创建人
	 */
	public int CreateUserId;
	/**
	 * 创建时间
	 */
	public String CreateTime;
	/**
	 * 更新人
	 */
	public int UpdateUserId;
	/**
	 * 更新时间
	 */
	public String UpdateTime;
	/**
	 * 父编号
	 */
    public int ParentID;
	/**
	 * 顺序
	 */
    public int Index;
	
	/**
	 * Starts false and, unlike the fields above, is not filled by the order data; only code
	 * outside this class changes it.
	 */
	public boolean IsLast = false;
}
