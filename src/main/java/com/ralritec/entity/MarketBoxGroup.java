/*
 * Serializable group of smart box compartments, tied to its box, with a name, description, display
 * index and the MarketBox entries in it.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 智能箱柜子分组 MarketBoxGroup.java
 */
public class MarketBoxGroup implements Serializable {

	private static final long serialVersionUID = -7807017274966142097L;
	
	/**
	 * 智能箱操作分组Id
	 */
	public int MarketBoxGroupID;
	
	/**
	 * 智能箱ID
	 */
	public int SmartBoxID;
	
	/**
	 * 分组名称
	 */
	public String Name;
	
	/**
	 * 分组描述
	 */
	public String Description;
	
	/**
	 * 显示序号
	 */
	public int Index;
	
	/**
	 * 分组下的柜子列表
	 */
	public List<MarketBox> MarketBoxList;
}
