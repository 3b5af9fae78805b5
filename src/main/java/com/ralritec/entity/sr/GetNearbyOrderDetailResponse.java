/*
 * Response that carries the full detail of one nearby order.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;

public class GetNearbyOrderDetailResponse extends BaseResponse {
	private static final long serialVersionUID = 1537776633145186567L;

	public NearbyOrder NearbyOrderDetail;
}
