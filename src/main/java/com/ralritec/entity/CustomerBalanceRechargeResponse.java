/*
 * Response to a balance top-up; beyond the error header it carries only a signature string.
 */
package com.ralritec.entity;

public class CustomerBalanceRechargeResponse extends BaseResponse {
	private static final long serialVersionUID = -2154024977595593534L;
	public String SignatureString;
}
