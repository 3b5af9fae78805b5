/*
 * Response for one shop sub-order, with its items, status history, delivery and payment details
 * and receiving address, each as its own field.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.OrderItem;
import com.ralritec.entity.OrderStatus;
import com.ralritec.entity.SubOrder;

import java.util.List;

public class GetShopOrderItemResponse extends BaseResponse {
	private static final long serialVersionUID = 2886105972802320842L;
	
	public SubOrder SubOrder;
	public List<OrderItem> OrderItemList;
	public DistributionInfo DistributionInfo;
	public PaymentInfo PaymentInfo;
	public List<OrderStatus> OrderStatusList;
	public OrderAddress OrderAddress;
}
