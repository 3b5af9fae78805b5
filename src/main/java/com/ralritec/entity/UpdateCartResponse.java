/*
 * BaseResponse extension that returns the updated Cart.
 */
package com.ralritec.entity;

public class UpdateCartResponse extends BaseResponse {
	private static final long serialVersionUID = 1377900338207577359L;
	public Cart Cart;

}
