/*
 * Serializable line item of an order with prices, quantities, weights and status flags. It adds
 * display helpers for specification and unit price, a selection flag used when submitting a
 * return, and CanRefund, which decides whether the line may be returned.
 */
package com.ralritec.entity;

import android.annotation.SuppressLint;

import java.io.Serializable;

/**
 * 订单商品明细
 */
public class OrderItem implements Serializable {

	private static final long serialVersionUID = 5961089816462277164L;

	public int OrderItemID;

	/**
	 * 状态
	 */
	public int Status;

	/**
	 * 单品金额
	 */
	public double UnitPrice;

	/**
	 * 购买数量
	 */
	public int Quantity;

	/**
	 * 总金额
	 */
	public double ActualAmount;

	/**
	 * 重量
	 */
	public double Weight;

	/**
	 * 订单子表
	 */
	public int SubOrderID;

	/**
	 * 商品主键id
	 */
	public int ProductID;

	/**
	 * 单位
	 */
	public String UnitRate;

	/**
	 * 送货日期
	 */
	public String DeliveryDate;

	/**
	 * 配送单号
	 */
	public String DistributionNo;

	/**
	 * 商品名称
	 */
	public String ProductName;

	/**
	 * 实际重量
	 */
	public double ActualWeight;

	/**
	 * 是否称重
	 */
	public int IsWeight;

	/**
	 * 规格
	 */
	private double Specification;
	

	/** 整数规格不带小数部分 */
	public String getSpecification() {
		// Whole values drop the fraction, e.g. 500.0 gives "500" while 2.5 stays "2.5".
		if (Specification % 1.0 == 0)
			return (long) Specification + "";
		else return Specification + "";
	}

	public void setSpecification(double specification) {
		this.Specification = specification;
	}

	/**
	 * 图片
	 */
	public String Thumbnail;

	/**
	 * 实际下单数量
	 */
	public int ActualQuantity;
	
	/**
	 * 是否退货
	 */
	public int IsRefund;
	
	/**
	 * 是否评价
	 */
	public int IsComment;

	/** 提交退单 选择状态 */
	public int SrSelected = 0;

	@SuppressLint("DefaultLocale")
	public String getUnitPrice() {
		// Always two decimals in the default locale, e.g. 12.5 gives "12.50".
		return String.format("%.2f", UnitPrice);
	}

	public void setUnitPrice(double unitPrice) {
		UnitPrice = unitPrice;
	}

	/**
	 * Refuses once the line is commented or when IsRefund is 0, and otherwise when Status is 1, 2
	 * or 3; e.g. IsComment 0, IsRefund 1 and Status 4 return true.
	 */
	public boolean CanRefund() {
		if (IsComment == 1)
			return false;

		if (IsRefund == 0)
			return false;

		return !(Status == 1 || Status == 2 || Status == 3);
	}
}
