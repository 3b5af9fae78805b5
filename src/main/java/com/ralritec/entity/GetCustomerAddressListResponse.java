/*
 * Response holding a customer's CustomerAddress entries as a plain list.
 */
package com.ralritec.entity;

import java.util.List;

public class GetCustomerAddressListResponse extends BaseResponse {

	private static final long serialVersionUID = -265335730137532571L;
	public List<CustomerAddress> CustomerAddressList;
    
}
