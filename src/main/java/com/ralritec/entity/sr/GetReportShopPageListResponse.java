/*
 * Response that carries one page of shop reports in a PageList.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.PageList;

public class GetReportShopPageListResponse extends BaseResponse {
	private static final long serialVersionUID = -7549144073795795216L;
	public PageList<ReportShop> ReportShopPageList;
}
