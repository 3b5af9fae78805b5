/*
 * Serializable request carrying a code ID, a push registration ID and a customer ID.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class SendPushMsgRequest implements Serializable{
	private static final long serialVersionUID = 9162137775692298709L;
	public String CodeID;
	public String Registration_ID;
	public int CustomerID;
}
