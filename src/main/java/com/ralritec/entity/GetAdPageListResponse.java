/*
 * Response carrying a paged list of Ad records in AdPageList.
 */
package com.ralritec.entity;

public class GetAdPageListResponse extends BaseResponse {
	private static final long serialVersionUID = 3742861550802006667L;
	public PageList<Ad> AdPageList;
}
