package com.ralritec.entity;

import java.io.Serializable;

/**
 * 地址信息bean
 */
public class AddressInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * The province id defaults to 0, while every lower level defaults to -1.
	 */
	public int provinceParentId = 0; //省级Id
	public int cityParentId = -1; //市级Id
	public int districtParentId = -1;//区级Id
	public int plotParentId = -1;//小区级Id
	public int plotId = -1;//小区级Id
	
	public String province;//安徽省
	public String city;//合肥市
	public String district;//庐阳区
	public String plot;//逍遥津公园
}
