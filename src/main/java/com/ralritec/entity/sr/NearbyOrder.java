/*
 * Serializable nearby order that bundles the order header, its sub-orders, status history, payment
 * and delivery details, and the receiving address.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.OrderStatus;
import com.ralritec.entity.SubOrder;

import java.io.Serializable;
import java.util.List;

public class NearbyOrder implements Serializable {
	private static final long serialVersionUID = 644993169752916232L;
	public PaymentInfo PaymentInfo;
	public Order Order;
	public List<OrderStatus> OrderStatusList;
	public List<SubOrder> SubOrderList;
	public DistributionInfo DistributionInfo;
	public OrderAddress OrderAddress;
}
