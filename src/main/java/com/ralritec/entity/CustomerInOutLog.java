package com.ralritec.entity;

import java.io.Serializable;

public class CustomerInOutLog  implements Serializable {
	
	private static final long serialVersionUID = -8825255420006164391L;
	public String TradeNo; //交易码 Normal 0	0	0	1	--	2000	否
	public int CustomerID; //会员ID Normal 0	0	0	1	--	2100	否
	public int LogType; //记录类型 10:注册会员 20:微信登录 30:会员激活  
	public int AccountType; //账户类型 01：余额 02：积分
	/**
	 * Nothing here checks that AmountBefore, Amount and AmountAfter agree; values are taken as
	 * received.
	 */
	public double Amount; //账户金额 Normal 0	0	0	1	--	2400	否
	public double AmountBefore; //账户操作前余额 Normal 0	0	0	1	--	2500	否
	public double AmountAfter; //账户操作后余额 Normal 0	0	0	1	--	2600	否
	public int InOutType; //账户收入支出类型 1：收入2：支出7
	public String Remark; //备注 Normal 0	0	0	1	--	2700	否
}
