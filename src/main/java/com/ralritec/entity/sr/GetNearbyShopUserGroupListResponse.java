/*
 * Response that lists groups of nearby shops, each group tied to one location.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;

import java.util.List;

public class GetNearbyShopUserGroupListResponse extends BaseResponse {
	private static final long serialVersionUID = 3754642657323509379L;

	public List<ShopNearbyUserGroup> ShopNearbyUserGroupList;
}
