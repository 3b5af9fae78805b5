/*
 * BaseResponse extension that returns a CustomerAddress record.
 */
package com.ralritec.entity;

public class UpdateCustomerAddressIsDefaultResponse extends BaseResponse {

	private static final long serialVersionUID = -6890945312157397285L;
	public CustomerAddress CustomerAddress;

}
