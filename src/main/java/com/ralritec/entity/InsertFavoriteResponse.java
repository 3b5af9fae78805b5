/*
 * Response carrying a favorite record beside the base response fields.
 */
package com.ralritec.entity;

/**
 * 收藏商品响应实体
 */
public class InsertFavoriteResponse extends BaseResponse {

	private static final long serialVersionUID = -8440316695641249352L;
	
	/**
	 * 商品收藏实体
	 */
	public Favorite Favorite;
}
