/*
 * Response that carries one page of shop comments in a PageList.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;
import com.ralritec.entity.PageList;

public class GetShopCommentPageListResponse extends BaseResponse {
	private static final long serialVersionUID = 589402426814600651L;

	public PageList<ShopCommentAPP> ShopCommentPageList;
}
