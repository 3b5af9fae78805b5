/*
 * Response carrying a list of OrderLogistics entries in OrderLogisticsList.
 */
package com.ralritec.entity;

import java.util.List;

public class GetOrderLogisticsBySubIDsResponse extends BaseResponse {

	private static final long serialVersionUID = -1813923947565613130L;
	public List<OrderLogistics> OrderLogisticsList;

}
