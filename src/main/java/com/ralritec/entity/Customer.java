package com.ralritec.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 会员信息
 */
public class Customer implements Serializable {

	private static final long serialVersionUID = -5461853180028859512L;
	public int CustomerID; //会员ID
	public String Account;//会员帐号
	public String Password;//登录密码 MD5 全小写
	public String PickCode;//取货密码 MD5 全小写
	/**
	 * The CustomerType object and CustomerTypeID are set independently; nothing here keeps them
	 * consistent.
	 */
	public CustomerType CustomerType; //会员类型
	public int CustomerTypeID; //会员类型ID
	public String Logo;//头像
	public String RealName;//真实姓名
	public String NickName;//昵称
	public int Sex;//性别 0-未知 1-男 2-女
	public double Coin; //劵 咖分 
	public double Amount;//金额
	public double Point;//积分
	public String Email;//邮箱
	public String Mobile;//手机
	public String Birthday;//出生年月
	public int Status;//状态 10-开启 20-禁用
	public int RegistSoure;//注册来源 10-PC端 20-手机端
	public String Remark;//备注
	public double Coupons;//优惠券
	public double Vouchers;//代金卷
	public String LastLoginDate;//最近一次登录时间
	public String RegistDate;//注册会员时间
	public String ActiveDate;//激活时间
	public int InvertID;
	public int ContentFoulTime;//有违规内容次数
	public int NoCommentFoulTime;//无评论次数
	/**
	 * These counters start at 0 and are not computed from CustomerAddressList or any other list.
	 */
	public int ProductCount = 0;//收藏商品条数
	public int ShopCount = 0;//收藏商铺条数
	public int ShopNearbyCount = 0;//当前位置附近商铺条数
	public int ReportShopCount = 0;//举报商铺条数
	/**
	 * No list is created here, so this is null unless assigned.
	 */
	public List<CustomerAddress> CustomerAddressList;//客户地址列表
	public String ReleaseTime;//解禁时间
}
