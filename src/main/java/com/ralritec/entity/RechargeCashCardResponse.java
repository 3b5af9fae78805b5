/*
 * BaseResponse extension that carries the cash card as an untyped Object.
 */
package com.ralritec.entity;

public class RechargeCashCardResponse extends BaseResponse {
	private static final long serialVersionUID = -3398930088561009248L;
	public Object CashCard;
}
