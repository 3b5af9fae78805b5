/*
 * Response carrying a cart entity beside the shared base response fields.
 */
package com.ralritec.entity;

/**
 * 添加购物车响应实体
 */
public class InsertCartResponse extends BaseResponse {

	private static final long serialVersionUID = 1065462779842579622L;
	/**
	 * 购物车实体
	 */
	public Cart Cart;
}
