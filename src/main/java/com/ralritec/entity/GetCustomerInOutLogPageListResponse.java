/*
 * Response carrying a paged list of CustomerInOutLogList rows.
 */
package com.ralritec.entity;

public class GetCustomerInOutLogPageListResponse extends BaseResponse{
	private static final long serialVersionUID = -233940773378021067L;
	public PageList<CustomerInOutLogList> CustomerInOutLogList;
}
