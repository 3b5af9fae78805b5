/*
 * Response that carries one shop's details beside the base response fields.
 */
package com.ralritec.entity;

/**
 * 获取商店信息响应实体
 */
public class GetShopByIDFromUIResponse extends BaseResponse {

	private static final long serialVersionUID = 3821468409242809248L;
	
	/**
	 * 商店实体信息
	 */
	public Shop Shop;
}
