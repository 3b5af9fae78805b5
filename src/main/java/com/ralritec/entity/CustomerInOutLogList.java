/*
 * Serializable account log row: ID, account type, creation time, amount with the before and after
 * balances, remark, trade number, in/out type, log type, account and description.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class CustomerInOutLogList implements Serializable {
	private static final long serialVersionUID = -6022467455983227927L;
	/**
	 * CustomerOutInLogID
	 */
    public  int CustomerOutInLogID;
    
    public  int AccountType;
    
    public  String CreateTime;
    
    public  double Amount;
    
    public  double AmountBefore;
    
    public  double AmountAfter;
    
    public  String Remark;
    
    public String  TradeNo;
    
    public  int InOutType;

    public int LogType;
    
    public String Account;
    
    public String Description;
    
    
}
