/*
 * Response carrying a customer delivery address beside the shared base response fields.
 */
package com.ralritec.entity;

/**
 * 添加用户收货地址响应实体
 * 
 */
public class InsertCustomerAddressResponse extends BaseResponse {

	private static final long serialVersionUID = -2341324506790231282L;
	
	/**
	 * 用户地址
	 */
	public CustomerAddress CustomerAddress;
}
