/*
 * Response carrying a list of ChinaRegion records.
 */
package com.ralritec.entity;

import java.util.List;

public class GetChinaRegionListResponse extends BaseResponse {

	private static final long serialVersionUID = 1118493913981639132L;
	public List<ChinaRegion> ChinaRegionList;
}
