/*
 * Response to placing a market order, carrying the order, the payment data for each channel and
 * the products to review.
 */
package com.ralritec.entity;

import java.util.List;

/**
 * 生成精品商城响应实体
 **/
public class InsertMarketOrderResponse extends BaseResponse {
	private static final long serialVersionUID = 6497614058672134086L;
	/**
	 * Typed as Object, so callers must cast or convert it themselves.
	 */
	public Object Order;
	/**
	 * 支付宝：签名字符串
	 */
	public String SignString;
	/**
	 * 微信：二维码
	 */
	public String QrCode;
	/**
	 * 微信：订单号
	 */
	public String OutTradeNo;
	/**
	 * 评价商品列表
	 */
	public List<MarketProductComment> MarketProductCommentList;
}
