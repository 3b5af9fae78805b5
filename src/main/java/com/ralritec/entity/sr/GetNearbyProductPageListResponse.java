/*
 * Response that carries one page of nearby products in a PageList.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.PageList;

public class GetNearbyProductPageListResponse extends BaseResponse {
	private static final long serialVersionUID = -5024761272503562714L;
	
	public PageList<NearbyProduct> ProductPageList;

}
