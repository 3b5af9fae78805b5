/*
 * Serializable product category node with parent ID, depth and display fields; it keeps its child
 * categories in SecondaryList, alongside local hasChild and IsSelected flags.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductCategory implements Serializable{
	private static final long serialVersionUID = -2389743136164460058L;
	public int ProductCategoryID;
	public int ParentID;
	public String Name;
	public String Title;
	public String Keywords;
	public int Depth;
	public String Description;
	public String Logo;
	public int SortNo;
	public int Status;
	public int IsRecommend;
	public String CategoryMap;
	public boolean hasChild=false;
	public List<ProductCategory> SecondaryList = new ArrayList<ProductCategory>();
	public boolean IsSelected=false;
	
	/***
	 * 将SecondaryList 转为String 的格式
	 */
	public String getSecondaryString(){
		String ss = "";
		for (ProductCategory c:SecondaryList){
			ss+=","+c.Name;
		}
		
		// Each child name is prefixed with a comma and the leading comma is dropped, so children A
		// and B give "A,B", and no children give "".
		return ss.length()==0?"":ss.substring(1);
	}
}
