/*
 * Response that carries the customer's PickCode string.
 */
package com.ralritec.entity;

public class GetCustomerPickCodeResponse extends BaseResponse {

	private static final long serialVersionUID = 238533107083747683L;
	public String PickCode;
	
}
