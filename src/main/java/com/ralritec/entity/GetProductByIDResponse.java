/*
 * Response that carries one product's details beside the shared base response fields.
 */
package com.ralritec.entity;

/**
 * 商品详情
 */
public class GetProductByIDResponse extends BaseResponse {

	private static final long serialVersionUID = 9003037453222410229L;
	
	/**
	 * 商品实体
	 */
	public Product Product;
}
