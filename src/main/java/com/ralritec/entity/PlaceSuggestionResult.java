/*
 * Serializable single place suggestion with name, address, city, district, coordinates, business
 * area and uid.
 */
package com.ralritec.entity;

import java.io.Serializable;

/**
 * 地点输入建议单条返回
 */
public class PlaceSuggestionResult implements Serializable {

	private static final long serialVersionUID = 7809911977199561717L;
	
	/** 地址名称 */
	public String name;
	
	/** 地址信息 */
	public String addr;
	
	/**
	 * Preset to a fixed province name and kept unless deserialization or a caller overwrites it.
	 */
	public String province = "四川省";
	
	/** 城市id */
	public String cityid;
	
	/** 城市名称 */
	public String city;
	
	/** 区域名称 */
	public String district;
	
	/** 地址经纬度 */
	public BDLocation location;
	
	/** 商圈信息 */
	public String business;
	
	/** 百度uid */
	public String uid;


}
