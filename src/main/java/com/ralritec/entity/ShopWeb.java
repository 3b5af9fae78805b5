/*
 * Serializable shop view with name, level, delivery mode, contacts, banners and business scope,
 * plus its ProductList of Product entries.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.List;

public class ShopWeb implements Serializable{
	private static final long serialVersionUID = 4196656835289970303L;
	public int ShopID;
	public String Name;
	/**加盟商 1 是 0 否*/
	public int Level;
	public String Logo;
	/**接送模式  0 自提   1 配送*/
	public int DeliveryType;
	public String PhoneNo;
	public String QQ;
	//可配送区域
	public String DeliveryRang;
	//配送费
	public String DeliveryFree;
	public String Banner;
	public String BannerBackground;
	public String Doorhead;
	//经营范围
	public String BusinessScope;
	public List<Product> ProductList;
	
	public String getDeliveryRang(){
		// A null or empty DeliveryRang returns the same default text as Shop.getDeliveryRang;
		// otherwise the stored value is returned.
		if (DeliveryRang==null || DeliveryRang.equals("")){
			return "智能保鲜电子菜箱覆盖小区及成都市三环内及南延线至老成仁路口止";
		}else{
			return DeliveryRang;
		} 
	}
}
