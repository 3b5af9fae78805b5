/*
 * Response carrying a plain list of MarketProduct entries.
 */
package com.ralritec.entity;

import java.util.List;

public class GetMarketProductResponse extends BaseResponse{

	private static final long serialVersionUID = -5740642899228393878L;
	public List<MarketProduct> MarketProductList;
}
