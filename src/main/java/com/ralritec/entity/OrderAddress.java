/*
 * Serializable delivery address of an order, holding IDs and names for each region level plus
 * recipient, phone, remark and receive time. getAddress joins the name fields, from province down
 * to street address, into one display string.
 */
package com.ralritec.entity;

import com.ralritec.util.Utils;

import java.io.Serializable;

/**
 * 订单收货地址
 */
public class OrderAddress implements Serializable {

	private static final long serialVersionUID = 7833113350835363237L;

	/**
	 * 编号
	 */
	public int OrderAddressID;

	/**
	 * 订单主表
	 */
	public int OrderID;
	
	/**
	 * 省编号
	 */
	public int ProvinceID;
	
	/**
	 * 省
	 */
	public String Province;

	/**
	 * 市编号
	 */
	public int CityID;
	
	/**
	 * 市
	 */
	public String City;
	
	/**
	 * 区县编号
	 */
	public int DistrictID;
	
	/**
	 * 区县
	 */
	public String District;
	
	/**
	 * 收货人
	 */
	public String Name;
	
	/**
	 * 商圈编号
	 */
	public int BusinessCircleID;
	
	/**
	 * 所属商圈
	 */
	public String BusinessCircle;
	
	/**
	 * 所属的消费区域
	 */
	public String Community;
	
	/**
	 * 地址
	 */
	public String Address;
	
	/**
	 * 客户留言
	 */
	public String CustomerRemark;
	
	/**
	 * 接收时间
	 */
	public String ReceiveTime;
	
	/**
	 * 所属的消费区域编号
	 */
	public int CommunityID;
	
	/**
	 * 手机号
	 */
	public String MobileNo;
	
	/**
	 * 获取地址
	 * @return 拼好的地址
	 */
	public String getAddress(){
		// Parts are appended from the largest region down with no separator between them, each
		// passed through Utils.getNullString first; e.g. parts A, B and C give "ABC".
		String add = "";
		
		add += Utils.getNullString(Province);
		add += Utils.getNullString(City);
		add += Utils.getNullString(District);
		add += Utils.getNullString(BusinessCircle);
		add += Utils.getNullString(Community);
		add += Utils.getNullString(Address);
		
		return add;
	}
}
