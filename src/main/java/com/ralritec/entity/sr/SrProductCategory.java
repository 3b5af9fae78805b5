/*
 * Serializable product category with its tree position, display and SEO text, and service fee. It
 * also holds a client-side IsSelected flag that GetTopNearbyProductCategoryListResponse toggles.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;

public class SrProductCategory implements Serializable {
	private static final long serialVersionUID = -7494347917576815572L;
	public int ProductCategoryID;
	public String CategoryMap;
	public int ParentID;
	public int SortNo;
	public int Depth;
	public String Name;
	public String Logo;
	public String Description;
	public String Title;
	public String Keywords;
	public String SeoTitle;
	public String SeoKeywords;
	public String SeoDescription;
	public int Status;
	public int Type;
	public double ServiceFee;
	public int IsRecommend;
	public boolean IsSelected = false;

}
