/*
 * Response to adding a customer address, returning the stored address.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;

public class SrInsertCustomerAddressResponse extends BaseResponse {
	private static final long serialVersionUID = -2341324506790231282L;
	public SrCustomerAddress CustomerAddress;

}
