/*
 * Response carrying a paged list of MarketOrderWeb orders.
 */
package com.ralritec.entity;

public class GetMarketOrderPageListResponse extends BaseResponse {

	private static final long serialVersionUID = -1211947162946455427L;
	public PageList<MarketOrderWeb> MarketOrderPageList;
}
