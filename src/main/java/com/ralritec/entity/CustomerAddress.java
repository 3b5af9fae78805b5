/*
 * Serializable delivery address of a customer. It stores IDs and names for province, city,
 * district, business circle and community, plus a detail note, a mobile number and default and
 * status flags.
 */
package com.ralritec.entity;

import com.ralritec.util.Utils;

import java.io.Serializable;

public class CustomerAddress implements Serializable {
	private static final long serialVersionUID = -4500949790839137925L;
	public int CustomerAddressID; //客户收货地址ID
    public int CustomerID; //会员ID
    public String Name;//收货人姓名
    public   int ProvinceID;//省份ID
    public  String Province;//省份名称
    public   int CityID;//城市ID
    public String  City;//城市名称
    public   int DistrictID;//区县ID
    public String  District;//区县名称
    public   int IsDefault;//是否默认
    public  String MobileNo;//手机号码
    public   int Status;//状态 0:删除 1:正常
    public   int BusinessCircleID ;//商圈ID
    public String  BusinessCircle;//商圈名称
    public   int CommunityID;//社区ID
    public String  Community;//社区名称
    public  String  Address;//客户详细地址备注
    /**
     * Concatenates Province, City, District, BusinessCircle, Community and Address in that order,
     * passing each through Utils.getNullString. No separator is added, so 安徽省 and 合肥市 come out as
     * 安徽省合肥市.
     */
    public String getAllAddress() {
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
