/*
 * Plain pair of a product ID, held as a string, and a quantity.
 */
package com.ralritec.entity;

public class OrderInfo {

	/**
	 * 商品ID
	 */
	public String ProductID;
	
	/**
	 * 数量
	 */
	public int Quantity;
}
