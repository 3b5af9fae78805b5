/*
 * Response carrying a single product category, kept private behind a getter and setter, beside the
 * base response fields.
 */
package com.ralritec.entity;

public class GetProductCategoryByIDResponse extends BaseResponse {

	private static final long serialVersionUID = 6898106077846120551L;
	
	/**
	 * 商品分类
	 */
	private ProductCategory ProductCategory;

	public ProductCategory getProductCategory() {
		return ProductCategory;
	}

	public void setProductCategory(
			ProductCategory productCategory) {
		ProductCategory = productCategory;
	}
}
