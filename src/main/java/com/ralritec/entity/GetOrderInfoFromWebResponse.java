/*
 * Response carrying a paged list of OrderInfoFromWeb orders.
 */
package com.ralritec.entity;

public class GetOrderInfoFromWebResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	public PageList<OrderInfoFromWeb> OrderPageList;
}
