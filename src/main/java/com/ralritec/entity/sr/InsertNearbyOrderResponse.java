/*
 * Response to creating a nearby order: the order number, a signature string and the amount still
 * unpaid.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;

public class InsertNearbyOrderResponse extends BaseResponse {
	private static final long serialVersionUID = -7834830572308310969L;
	public String OrderNo;
	public String SignString;
	public double NotPayAmount;
}
