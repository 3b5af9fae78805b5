/*
 * Serializable logistics record for one sub-order, mirroring the OrderLogistics table with status,
 * logistics type, delivery number and remark.
 */
package com.ralritec.entity;

import java.io.Serializable;

/**
 * OrderLogistics.java
 * 对应数据库表：OrderLogistics
 * 
 */
public class OrderLogistics implements Serializable {

	private static final long serialVersionUID = 318164540296130643L;
	
	/**
	 * 编号
	 */
	public int OrderLogisticsID;
	
	/**
	 * 子订单表
	 */
	public int SubOrderID;
	
	/**
	 * 状态
	 */
	public int Status;
	
	/**
	 * 物流类型
	 */
	public String LogisticType;
	
	/**
	 * 配送单号
	 */
	public String DistributionNo;
	
	/**
	 * 备注
	 */
	public String Remark;
}
