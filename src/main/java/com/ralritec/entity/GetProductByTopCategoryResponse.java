/*
 * Response holding a paged list of products, extending the shared base response fields.
 */
package com.ralritec.entity;

/**
 * 通过一级分类查询所有子分类下商品的响应实体
 */
public class GetProductByTopCategoryResponse extends BaseResponse {

	private static final long serialVersionUID = -6421449410675556614L;
	
	/**
	 * 商品分页列表
	 */
	public PageList<Product> ProductPageList;
}
