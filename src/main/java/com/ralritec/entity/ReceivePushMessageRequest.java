/*
 * Request fields for a received push message: code, push registration ID, customer, box and cell
 * IDs.
 */
package com.ralritec.entity;

public class ReceivePushMessageRequest {
	public String CodeID;
	public String Registration_ID;
	public int CustomerID;
	public int MarketBoxID;
	public int BoxCellID;
}
