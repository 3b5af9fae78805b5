/*
 * Serializable market product record mirroring the MarketProduct table. It carries name, category,
 * shop, city, status, star type, shelf life and creation time.
 */
package com.ralritec.entity;

import java.io.Serializable;

/**
 * 添加结算的商品信息
 * 对应数据库表：MarketProduct
 * 
 */
public class MarketProduct implements Serializable {

	private static final long serialVersionUID = 1182739893137738757L;
	/**
	 * 精品商城编号
	 */
	public int MarketProductID;
	/**
	 * 名称
	 */
	public String ProductName;
	/**
	 * 精品商城分类编号
	 */
	public int MarketProductCategory;
	/**
	 * 所属商圈编号
	 */
	public int ShopID;
	/**
	 * 大图
	 */
	public String Thumbnail;
	/**
	 * 描述
	 */
	public String Description;
	/**
	 * 原产地
	 */
	public String OriginPlace;
	/**
	 * 店内编号
	 */
	public String ErpNo;
	/**
	 * 状态 1启用/0禁用
	 */
	public int Status;
	/**
	 * 是否系统配置的精品；0：精品；1：送货商品；2服务商品
	 */
	public int IsStar;
	
	/**
	 * 所属城市
	 */
	public int CityID;
	/**
	 * 城市
	 */
	public String CityName;

	public String CategoryName;
	
	/**
	 * Specification is free text here, whereas OrderItem and PreCreatePrduct hold it as a number.
	 */
	public String Specification;
	
	/**
	 * 保质期
	 */
	public int ExpirationDate;
	/**
	 * 创建时间
	 */
	public String CreateTime;
	
	public String UnitRate;

}
