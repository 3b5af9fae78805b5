/*
 * Order detail response that bundles the order, its payment info, sub-orders, address and a list
 * of order statuses.
 */
package com.ralritec.entity;

import java.util.List;

public class GetOrderItemResponse extends BaseResponse {

	private static final long serialVersionUID = 320591560922770530L;
	public Order Order;
    public PaymentInfo PaymentInfo;
    public List<SubOrder> SubOrderList;
    public OrderAddress OrderAddress;
    public List<OrderStatus> OrderStatusList;
}
