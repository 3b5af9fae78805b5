/*
 * Serializable shop record with status, franchise level, region, address, contacts, banners,
 * delivery settings and product counts. getDeliveryRang substitutes default text when no delivery
 * range is set.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class Shop implements Serializable{
	private static final long serialVersionUID = 7279222349532095778L;
	public int ShopID;
	public String Name;
	public String UserID;
	/**0 禁用  1 启用  4 审核中  5 审核拒绝*/
	public int Status;
	public String Logo;
	/**是否是加盟商  1是	0 否*/
	public int Level;
	public int ShopTypeID;
	public String ShopTypeName;
	public int ProvinceID;
	public String ProvinceName;
	public int CityID;
	public String CityName;
	public int DistrictID;
	public String DistrictName;
	public String Address;
	public String PhoneNo;
	public String QQ;
	public String Info;
	public String Banner;
	public String BannerBackground;
	public int Sort;
	public int TemplateID;
	//配送费
	public String DeliveryFree;
	//配送范围
	public String DeliveryRang;
	public int ShipFeeID;
	public String Doorhead;
	public String CompanyType;
	public String BusinessScope;
	public String Contacter;
	//配送方式
	public int DeliveryType;
	public int ShipFeeType;
	public String ReporterNo;
	//总商品数
	public int AllProductCount;
	//新品数
	public int NewProductCount;
	//热卖数
	public int HotProductCount;
	
	public String getDeliveryRang(){
		// A null or empty DeliveryRang falls back to fixed built-in coverage text, so callers
		// never get null or "". ShopWeb.getDeliveryRang returns the same text, so the two
		// fallbacks must be changed together.
		if (DeliveryRang==null || DeliveryRang.equals("")){
			return "智能保鲜电子菜箱覆盖小区及成都市三环内及南延线至老成仁路口止";
		}else{
			return DeliveryRang;
		} 
	}
}
