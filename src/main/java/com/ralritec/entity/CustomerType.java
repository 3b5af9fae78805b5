/*
 * Serializable customer type with an ID, name, icon, a credit rate stored as a double, a status
 * and a remark.
 */
package com.ralritec.entity;

import java.io.Serializable;

/**
 * 会员类型
 */
public class CustomerType implements Serializable {

	private static final long serialVersionUID = -1636685395588465563L;
	public int CustomerTypeID; //会员类型ID
    public String Name;//类型名称
    public  String Icon;//图标
    public   double CreditRate ;//货款转信用额度比例
    public  int Status;//状态
    public  String Remark;//备注
}
