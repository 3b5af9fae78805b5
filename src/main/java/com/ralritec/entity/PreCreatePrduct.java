/*
 * Serializable product line within a pre-order summary, carrying price, quantity, discount, unit
 * and image. The specification is private behind a formatting getter and a setter.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class PreCreatePrduct implements Serializable {

	private static final long serialVersionUID = 7884701527034576219L;

	/**
	 *  商品ID
	 */
	public int ProductID;
	/**
	 * 套餐金额
	 */
	public double Amount;
	/**
	 * 名称
	 */
	public String ProductName;
	/**
	 * 单位重量
	 */
	public String UnitRate;

	/**
	 * 规格
	 */
	private double Specification;
	
	/**
	 * 图片
	 **/
	public String Thumbnail;
	
	/**
	 *  数量
	 */
	public int Quantity;
	
	/**
	 *  单价
	 */
	public double UnitPrice;
	
	public double DiscountAmount;

	/** 整数规格不带小数部分 */
	public String getSpecification() {
		// A whole value prints without a fraction, e.g. 250.0 gives "250", while 0.5 prints as
		// "0.5".
		if (Specification % 1.0 == 0)
			return (long) Specification + "";
		else return Specification + "";
	}

	public void setSpecification(double specification) {
		this.Specification = specification;
	}

	

}
