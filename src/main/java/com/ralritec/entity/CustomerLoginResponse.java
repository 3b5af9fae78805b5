/*
 * Login response that adds the logged-in Customer to the common error header.
 */
package com.ralritec.entity;

public class CustomerLoginResponse extends BaseResponse {
	private static final long serialVersionUID = 4387444936035426552L;
	public Customer Customer;
}
