/*
 * Request for placing a market order for one customer and smart box, with payment choices, source
 * code and the product items to buy.
 */
package com.ralritec.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成精品商城请求实体
 **/
public class InsertMarketOrderRequest {
	/**
	 * 用户ID
	 */
	public int CustomerID;
	/**
	 * 智能箱ID
	 */
	public int SmartBoxID;

	/**
	 * 商品消费金额
	 */
	public double ProductAmount;
	/**
	 * 支付方式, 1:现金支付,2:云支付
	 */
	public int PaymentType;
	/**
	 * 消费来源：0-web,1-android,2-ios
	 */
	public int Soure;
	/**
	 * 是否抵用现金券：0-否；1为是
	 */
	public int IsVoucherPay;

	/**
	 * Read together with PaymentTypeFromAmount, whose note ties its meaning to this flag being 0.
	 */
	public int IsCoinPay;
	/**
	 * 如果IsCoinPay等于0时，选择的支付方式为4：微信支付 5：支付宝
	 */
	public int PaymentTypeFromAmount;

	/**
	 * Starts as an empty list so items can be appended without a null check.
	 */
	public List<ProductItem> ProductList = new ArrayList<ProductItem>();
}
