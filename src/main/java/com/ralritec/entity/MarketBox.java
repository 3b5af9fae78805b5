package com.ralritec.entity;

import java.io.Serializable;

/**
 * 智能箱柜子 MarketBox.java
 */
public class MarketBox implements Serializable {

	/**
	 * Changing this UID stops boxes serialized before the change from loading. Status and
	 * DoorStatus are plain ints with no range check.
	 */
	private static final long serialVersionUID = -3496097656576428079L;
	
	/**
	 * 智能箱柜子ID
	 */
	public int MarketBoxID;
	
	/**
	 * 智能箱柜子编号
	 */
	public String MarketBoxNo;
	
	/**
	 * 智能箱ID
	 */
	public int SmartBoxID;
	
	/**
	 * 智能箱柜子分组ID
	 */
	public int MarketBoxGroupID;
	
	/**
	 * 描述
	 */
	public String Description;
	
	/**
	 * 智能箱柜子限额
	 */
	public double LimitAmount;
	
	/**
	 * 智能箱柜子状态 1:普通;0:隐藏
	 */
	public int Status;
	
	/**
	 * 智能箱柜子顺序
	 */
	public int Index;

	/**
	 * 柜子门状态：1，关门；0开门
	 */
	public int DoorStatus;
}
