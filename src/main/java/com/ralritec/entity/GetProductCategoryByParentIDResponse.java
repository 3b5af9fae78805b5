/*
 * Response carrying the paged child categories under a parent category. The page list is private
 * and reached through its getter and setter, beside the base response fields.
 */
package com.ralritec.entity;

/**
 * 根据商品父分类ID获取子分类的列表
 */
public class GetProductCategoryByParentIDResponse extends BaseResponse {

	private static final long serialVersionUID = 3633386590832325524L;
	
	/**
	 * 商品分类分页
	 */
	private PageList<ProductCategory> ProductCategoryPageList;

	public PageList<ProductCategory> getProductCategoryPageList() {
		return ProductCategoryPageList;
	}

	public void setProductCategoryPageList(
			PageList<ProductCategory> productCategoryPageList) {
		ProductCategoryPageList = productCategoryPageList;
	}
}
