/*
 * Serializable row for one item in a sale cabinet: the shop, the unlock code, the cabinet and cell
 * identifiers, product details, quantity, and status codes for the product and the cell.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class BoxSaleList implements Serializable { //售卖柜列表
	
	private static final long serialVersionUID = -908162629235606309L;
	public int ShopID; //商户ID
    public int BoxSaleID; //售卖柜售卖项ID
    public int BoxUseID; //开锁码ID
    public String UseNo; //开锁码
    public int SmartBoxID; //售卖柜ID
    public String BoxNo; //售卖柜编号
    public int BoxCellID; //售卖柜格子ID
    public String CellNo; //售卖柜格子编号
    public int MarketProductID; //商品ID
    public String ProductName; //商品名字
    public String ImageURL; //商品大图
    public String Thumbnail; //商品小图
    public String UnitRate; //商品计量单位
    public int quantity; //商品数量
    public int Status; //商品状态10,启用20,禁用30,缺货40暂停40,已删除
    public int UseStatus; //格子状态10,空闲20,占用30,有效期内可开锁
    
    /**
     * Builds a placeholder row whose ProductName is "暂无商品" and whose Thumbnail is empty; every
     * other field keeps its Java default, 0 for ints and null for strings.
     */
    public static BoxSaleList getDefaultBean(int quantity){
    	BoxSaleList bean = new BoxSaleList();
    	bean.ProductName = "暂无商品";
    	bean.Thumbnail = "";
    	return bean;
    }
}
