package com.ralritec.entity;

import java.io.Serializable;

public class FavoriteProductList implements Serializable {


	private static final long serialVersionUID = -7896503620143565306L;
	
	 public int ProductID; //商品ID
     public int ShopID; //门店ID
     public String ProductName; //商品名称
     public String Thumbnail; //图片
     public double Price; //价格
     public int ProductCategoryID; //商品分类ID
     public String UnitRate; //商品计量单位
     /**
      * Specification is text here, while Cart stores a double and formats it in getSpecification.
      */
     public String Specification; //商品规格
     public int CustomerID; //会员ID
     public int FavoriteID; //收藏ID
     public int RecordID; //商品收藏ID
     public int Status; //商品状态: 10:启用20:禁用30:缺货40:暂停
}
