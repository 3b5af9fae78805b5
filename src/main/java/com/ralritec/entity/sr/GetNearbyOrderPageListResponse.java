/*
 * Response that carries one page of nearby orders in a PageList.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.PageList;

public class GetNearbyOrderPageListResponse extends BaseResponse {
	private static final long serialVersionUID = 3532743750050577739L;

	public PageList<NearbyOrder> OrderPageList;
}
