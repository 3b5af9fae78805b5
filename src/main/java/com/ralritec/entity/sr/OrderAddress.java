/*
 * Serializable receiving address of a sub-order, with a name and id for each region level from
 * province down to community, plus contact, remark and delivery distance.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;

public class OrderAddress implements Serializable {
	private static final long serialVersionUID = 299447826834061711L;
	public int OrderAddressID;
	public int SubOrderID;
	public String ReceiveTime;
	public String Name;
	public String MobileNo;
	public String Province;
	public String City;
	public String District;
	public String BusinessCircle;
	public String Community;
	public int ProvinceID;
	public int CityID;
	public int DistrictID;
	public int BusinessCircleID;
	public int CommunityID;
	public String Address;
	public String CustomerRemark;
	public double DeliveryDistance;

}
