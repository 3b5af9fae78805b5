package com.ralritec.entity;

import java.io.Serializable;

/**
 * 商店新闻
 * 对应数据库表：h_News
 * 
 */
public class News implements Serializable {

	private static final long serialVersionUID = -8829503837356070974L;
	
	/**
	 * 商店新闻ID
	 */
	public int NewsID;
	
	/**
	 * 商店ID
	 */
	public int ShopID;
	
	/**
	 * 新闻分类ID
	 */
	public int NewsCategoryID;
	
	/**
	 * 新闻标题
	 */
	public String Title;
	
	/**
	 * 子标题
	 */
	public String Subtitle;
	
	/**
	 * 点击量
	 */
	public int Hits;
	
	/**
	 * 状态
	 */
	public int Status;
	
	/**
	 * 是否首页的新闻 0：否；1：是
	 */
	public int IsResume;
	
	/**
	 * 内容
	 */
	public String Info;
	
	/**
	 * Kept as a String rather than a date type, with no parsing or format check here.
	 */
	public String CreateTime;
}
