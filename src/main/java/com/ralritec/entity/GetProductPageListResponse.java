/*
 * Response carrying one page of a shop's products beside the base response fields.
 */
package com.ralritec.entity;

/**
 * 获取商店商品分页列表响应实体
 */
public class GetProductPageListResponse extends BaseResponse {

	private static final long serialVersionUID = -4721064569393621816L;
	
	/**
	 * 商品列表
	 */
	public PageList<Product> ProductPageList;
}
