/*
 * Response that carries one page of nearby shop users in a PageList.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.PageList;

public class GetNearbyShopUserPageListResponse extends BaseResponse {
	private static final long serialVersionUID = -4566012655426148562L;

	public PageList<ShopNearbyUser> ShopNearbyUserPageList;
}
