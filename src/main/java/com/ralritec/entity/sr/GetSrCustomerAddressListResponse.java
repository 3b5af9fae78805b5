/*
 * Response that lists the customer's saved addresses.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;

import java.util.List;

public class GetSrCustomerAddressListResponse extends BaseResponse {
	private static final long serialVersionUID = -265335730137532571L;
	public List<SrCustomerAddress> CustomerAddressList;

}
