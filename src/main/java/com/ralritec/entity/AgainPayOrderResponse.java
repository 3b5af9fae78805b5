/*
 * Response for paying an order again; it adds the unpaid amount and a signature string.
 */
package com.ralritec.entity;

public class AgainPayOrderResponse extends BaseResponse {
	
	private static final long serialVersionUID = 9004280986568023122L;
	public double NotPayAmount;
	public String SignatureString;

}
