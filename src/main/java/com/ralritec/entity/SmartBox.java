package com.ralritec.entity;

import java.io.Serializable;

/**
 * Box record whose code fields are documented inline. Nothing here checks that values stay within
 * the listed codes, so callers must handle unknown ones.
 */
public class SmartBox implements Serializable {
	private static final long serialVersionUID = 7771850372852755609L;

	/**
	 * 主键
	 */
	public int SmartBoxID;

	/**
	 * 地址
	 */
	public String Address;


	/**
	 * 城市ID
	 */
	public int CityID;

	/**
	 * 城市名
	 */
	public String City;

	/**
	 * 小区ID
	 */
	public int CommunityID;

	/**
	 * 小区名
	 */
	public String Community;

	/**
	 * 范围  0 商圈  1 小区
	 */
	public int Distribution;

	/**
	 * 范围ID
	 */
	public int DistantID;

	/**
	 * 范围名
	 */
	public String Distant;

	/**
	 * 商圈ID
	 */
	public int BusinessCircleID;

	/**
	 * 商圈名
	 */
	public String BusinessCircle;

	/**
	 * 配置信息
	 */
	public int Config;

	/**
	 * 状态  0 关闭 1 开启
	 */
	public int Status;
	
	/**最新的电量*/
	public int Power;
	
	public String Location;
	/**数据上次的同步时间*/
	public String SyncTime;
	
	/**0   单箱  1 主箱  2 从箱*/
	public int Role;
	/**从箱id*/
	public String BoardNo;
	/**0 电池箱 1 市电箱  2 手机箱*/
	public int Type;
	/**设备编号*/
	public String BoxNo;
	
	public int ProvinceID;
	
	public String Province;
	
	/**网络信号*/
	public int Network;
	/**配送中*/
	public int Delivery;
	public String DataCard;
	/**经度*/
	public double Longitude;
	/**纬度*/
	public double Latitude;
	
	
}
