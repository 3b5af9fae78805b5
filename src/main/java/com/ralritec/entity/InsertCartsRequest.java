/*
 * Serializable request that adds several cart entries for one customer at once, keeping product
 * IDs and quantities in two separate lists.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 批量添加购物车请求实体
 **/
public class InsertCartsRequest implements Serializable {
	
	/**
	 * 用户ID
	 */
	public int CustomerID;
	/**
	 * 商品ID
	 */
	public List<Integer> ProductIDList;
	/**
	 * 数量
	 */
	public List<Integer> QuantityList;
	
	private static final long serialVersionUID = 1197763933251685308L;
	
	/**
	 * Both lists start empty rather than null, so callers can add to them straight away.
	 */
	public InsertCartsRequest(){
		ProductIDList = new ArrayList<Integer>();
		QuantityList = new ArrayList<Integer>();
	}
}
