/*
 * Holds shared string keys for the order type and type variables.
 */
package com.ralritec.util.business;

public class ActConstant {
	/** 订单类型变量名称 **/
	public final static String ORDER_TYPE = "order_type";
	/** type 变量名称 **/
	public final static String TYPE = "type";
}
