/*
 * Response carrying a page of shops, as ShopWeb entries, beside the base response fields.
 */
package com.ralritec.entity;

/**
 * 按名称查询商店列表
 */
public class GetShopByNameFromUIResponse extends BaseResponse {

	private static final long serialVersionUID = 5780952132272250554L;
	
	/**
	 * 选择商店分页列表
	 */
	public PageList<ShopWeb> ShopPageList;
}
