/*
 * BaseResponse extension that returns the Customer record.
 */
package com.ralritec.entity;

public class UpdateCustomerLogoResponse extends BaseResponse {
	private static final long serialVersionUID = -8119070231717568512L;
	public Customer Customer;
}
