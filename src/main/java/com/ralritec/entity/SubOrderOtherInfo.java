/*
 * Plain holder of an order remark, a delivery time and a list of product IDs.
 */
package com.ralritec.entity;

import java.util.List;

public class SubOrderOtherInfo {
	/**订单备注*/
	public String Remark;
	/**送货时间*/
	public String DeliveryTime;
	public List<Integer> ProductIDList;
}
