/*
 * Serializable favorite record that links a customer to a record ID and a type, with an IsDeleted
 * flag.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class Favorite  implements Serializable{
	private static final long serialVersionUID = 5727950563031803773L;
	public int FavoriteID	;//	会员收藏ID
	public int RecordID;// 收藏记录ID
	public int CustomerID;// 会员ID
	public int Type;// 收藏类别ID
	public int IsDeleted;//是否已删除1-已删除   0-未删除 
}
