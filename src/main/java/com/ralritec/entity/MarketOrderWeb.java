package com.ralritec.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 精品商城对应套餐
 **/
public class MarketOrderWeb implements Serializable {

	/**
	 * Money fields are plain doubles, so sums can pick up binary error, e.g. 0.1 + 0.2 gives
	 * 0.30000000000000004. MarketOrderItems has no initializer and stays null until assigned.
	 */
	private static final long serialVersionUID = 3644172298591218917L;
	/**
	 * 编号
	 */
	public int MarketOrderID;
	/**
	 * 订单Order编号
	 */
	public int OrderID;
	/**
	 * 智能箱子编号
	 */
	public int SmartBoxID;
	/**
	 * 订单编号
	 */
	public String OrderNo;
	/**
	 * 抵扣金额
	 */
	public double DiscountAmount;
	/**
	 * 运费
	 */
	public double Freight;
	/**
	 * 商品金额
	 */
	public double ProductAmount;
	/**
	 * 订单金额
	 */
	public double OrderAmount;
	/**
	 * 现金支付金额
	 */
	public double CashPay;
	/**
	 * 金币支付金额
	 */
	public double PointPay;
	/**
	 * 现金券金额
	 */
	public double VoucherPay;
	/**
	 * 状态
	 */
	public int Status;
	/**
	 * 来源:web,android,ios
	 */
	public int Soure;
	/**
	 * 用户编号
	 */
	public int CustomerID;
	/**
	 * 创建时间
	 */
	public String CreateTime;
	/**
	 * 商城Market类型
	 */
	public int OrderType;
	/**
	 * 提货流水
	 */
	public String PickCode;
	/**
	 * 商城ID
	 */
	public int ShopID;
	/**
	 * 现金币支付
	 */
	public double CoinPay;
	/**
	 * 卡券支付
	 */
	public double CouponPay;
	
	/**
	 * 所属的消费区域
	 **/
	public String Community;
	
	/**
	 * 所属的商圈
	 **/
	public String BusinessCircle;
	/**
	 * 所在位置
	 **/
	public String Location;
	/**
	 * 客户联系方式
	 **/
	public String Mobile;
	/**
	 * 客户Email
	 **/
	public String Email;
	/**
	 * 帐户
	 **/
	public String Account;
	/**
	 * 消费客户的所属会员
	 */
	public int CustomerTypeID;
	
	/**
	 * Explicitly starts at 0. Nothing in this class reads or changes it.
	 */
	public int Index = 0;
	/**
	 * 商品数据
	 */
	public List<MarketOrderItem> MarketOrderItems;
}
