/*
 * Paged cart response that toCartResponse regroups by shop into a CartResponse.
 */
package com.ralritec.entity;

import java.util.ArrayList;

public class GetCartByCustomerIDResponse extends BaseResponse {
	private static final long serialVersionUID = -4217426823621737244L;
	public PageList<Cart> CartPageList;
	
	/**
	 * Copies the error header, then walks CartPageList.getEntity() once and creates a shop entry
	 * the first time each ShopID appears, naming it after that first cart. For example, ShopIDs 5,
	 * 7, 5 give a ShopList of [5, 7], with "5" mapped to carts one and three.
	 */
	public CartResponse toCartResponse(){
		CartResponse cartResponse = new CartResponse();
		cartResponse.ErrorCode = ErrorCode;
		cartResponse.ErrorMessage = ErrorMessage;
		cartResponse.IsError = IsError;
		for (Cart cart : CartPageList.getEntity()) {
			if (!cartResponse.CartResponse.containsKey(cart.ShopID + "")) {
				CartResponseShop cartShop = new CartResponseShop();
				cartShop.ShopID = cart.ShopID + "";
				cartShop.ShopName = cart.ShopName;
				cartResponse.ShopList.add(cartShop);
				cartResponse.CartResponse.put(cart.ShopID + "", new ArrayList<Cart>());
			}
			cartResponse.CartResponse.get(cart.ShopID + "").add(cart);
		}
		return cartResponse;
	}
}
