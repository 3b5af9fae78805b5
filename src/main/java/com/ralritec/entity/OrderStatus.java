/*
 * Serializable step in an order's status history: status text, an enabled flag and finish time.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class OrderStatus implements Serializable {

	private static final long serialVersionUID = -7602619737568730466L;
	
	/**
	 * 状态
	 */
	public String Status;
	
	/**
	 * 是否启用
	 */
	public int IsEnable;
	
	/**
	 * 完成时间
	 */
	public String FinishTime;
}
