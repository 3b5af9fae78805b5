/*
 * Response carrying a list of SmartBoxCommunityList entries for a box group.
 */
package com.ralritec.entity;

import java.util.List;

public class GetBoxGroupProductListResponse extends BaseResponse {

	private static final long serialVersionUID = 5449259416316165320L;
	public List<SmartBoxCommunityList> SmartBoxCommunityList;
}
