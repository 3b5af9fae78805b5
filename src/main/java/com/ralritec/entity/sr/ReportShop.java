/*
 * Serializable report filed by a customer against a shop, with reason, content, contact phone,
 * status and the reply.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;

public class ReportShop implements Serializable {
	private static final long serialVersionUID = -4048384395441295410L;
	public String ShopName;
	public String Content;
	public String Reason;
	public String PhoneNo;
	public String CreateTime;
	public int ReportShopID;
	public int CustomerID;
	public int ShopID;
	public int AdminID;
	public int Status;
	public String ReplyContent;

}
