/*
 * Serializable body of a reverse geocoding reply that turns a coordinate into a structured address
 * and a formatted address string. It also carries the city code, business areas and nearby points
 * of interest.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用以编码接口获取的经纬度值
 * Location2AddrResult
 */
public class Location2AddrResult implements Serializable {

	private static final long serialVersionUID = -2197916461400031830L;
	
	/**
	 * 商圈信息 多个商圈时使用;分隔
	 */
	public String business;
	
	/**
	 * 地址描述
	 */
	public String sematic_description;
	
	/**
	 * 当前城市code
	 */
	public String cityCode;
	
	/**
	 * 位置信息的坐标
	 */
	public BDLocation location;
	
	/**
	 * Elements are untyped, so their structure is left to whatever code reads them.
	 */
	public List<Object> poiRegions;
	
	/**
	 * 结构化地址信息
	 */
	public BDAddressComponent addressComponent;
	
	/**
	 * addressComponent的字符串描述
	 */
	public String formatted_address;
	
	/**
	 * 数组，地址周边的POI信息
	 */
	public List<BDPoisItem> pois;
}
