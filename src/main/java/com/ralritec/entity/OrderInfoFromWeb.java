/*
 * Serializable view of one order: the order, its address, status history, payment details and
 * sub-orders. setOrderItem fills all five from a GetOrderItemResponse, after which
 * getAllProductNum and getSubOrderByID read the sub-order list.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * 订单信息
 * 
 *
 */
public class OrderInfoFromWeb implements Serializable {

	private static final long serialVersionUID = -6350947444401393054L;

	/**
	 * 订单Model
	 */
	public Order Order;

	/**
	 * 订单地址
	 */
	public OrderAddress OrderAddress;

	/**
	 * 订单状态列表
	 */
	public List<OrderStatus> OrderStatusList;

	/**
	 * 付款信息
	 */
	public PaymentInfo PaymentInfo;

	/**
	 * 子订单列表
	 */
	public List<SubOrder> SubOrderList;

	/** 给内部订单类型赋值 */
	public void setOrderItem(GetOrderItemResponse res) {
		// Copies references only, so later changes to these objects show through both holders.
		Order = res.Order;
		OrderAddress = res.OrderAddress;
		OrderStatusList = res.OrderStatusList;
		PaymentInfo = res.PaymentInfo;
		SubOrderList = res.SubOrderList;
	}

	/** 获取所有商品数量 */
	public int getAllProductNum() {
		int num = 0;

		for (SubOrder ii : SubOrderList) {
			for (OrderItem i : ii.OrderItemList) {
				num += i.Quantity;
			}
		}

		return num;
	}

	/**
	 * Returns the first sub-order with a matching ID, or null when none matches.
	 */
	public SubOrder getSubOrderByID(int id) {
		SubOrder o = null;
		for (SubOrder so : SubOrderList) {
			if (so.SubOrderID == id) {
				o = so;
				break;
			}
		}
		return o;
	}
}
