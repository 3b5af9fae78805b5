package com.ralritec.entity;

import java.io.Serializable;

public class FavoriteShopList implements Serializable {


	private static final long serialVersionUID = -5723705160541878970L;
    public int ShopID;//	店铺ID
    public int ShopTypeID;//类别
    public String BusinessScope;//	说明
    public String Name;//	门店名
    public String Logo;//	图片
    public int CustomerID;//  会员ID
    public int Level;//	门店等级
    public int FavoriteID;// 商户收藏ID
    public int RecordID;// 收藏记录ID
    /**
     * Status shares the 10/20/30/40 codes used by FavoriteProductList.Status.
     */
    public int Status;//	状态: 10:启用20:禁用30:缺货40:暂停
    
}
