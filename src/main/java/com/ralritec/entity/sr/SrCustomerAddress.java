/*
 * Serializable customer address with region names and ids, coordinates, and default, selection and
 * status flags.
 */
package com.ralritec.entity.sr;

import com.ralritec.util.Utils;

import java.io.Serializable;

public class SrCustomerAddress implements Serializable {
	private static final long serialVersionUID = -4500949790839137925L;
	public int CustomerAddressID = 0;
	public int CustomerID;
	public int Type;
	public String Name;
	public String Community;
	public String MobileNo;
	public int ProvinceID;
	public int CityID;
	public int DistrictID;
	public int BusinessCircleID;
	public int CommunityID;
	public String Province;
	public String City;
	public String District;
	public String BusinessCircle;
	public double Longitude;
	public double Latitude;
	public Boolean IsWithin;
	public String Address;
	public int Status;
	public int IsDefault;
	public int IsSelected = 0;

	public String getAllAddress() {
		// Joins province, city, district, business circle, community and street address in that
		// order, with no separator, passing each through Utils.getNullString first.
		String add = "" + Utils.getNullString(Province)
				+ Utils.getNullString(City) + Utils.getNullString(District)
				+ Utils.getNullString(BusinessCircle)
				+ Utils.getNullString(Community) + Utils.getNullString(Address);
		return add;
	}
}
