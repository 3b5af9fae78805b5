/*
 * Serializable container that pairs a list of MarketBoxGroup entries with a list of BoxSaleList
 * entries.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.List;

public class SmartBoxCommunityList implements Serializable{
	private static final long serialVersionUID = 3148934988390710172L;
	
	public List<MarketBoxGroup> MarketBoxGroupList;
	
	public List<BoxSaleList> BoxSaleList;
	

}
