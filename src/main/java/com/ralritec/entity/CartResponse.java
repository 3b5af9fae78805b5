/*
 * Cart grouped by shop: ShopList holds the shops in order, and CartResponse maps each shop ID
 * string to that shop's carts. Both collections start empty.
 */
package com.ralritec.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartResponse extends BaseResponse {

	public List<CartResponseShop> ShopList = new ArrayList<CartResponseShop>();
	public Map<String, List<Cart>> CartResponse = new HashMap<String, List<Cart>>();
   
	private static final long serialVersionUID = -6312661513231353777L;
}
