/*
 * Response carrying the list of HotSearch entries in HotSearchList.
 */
package com.ralritec.entity;

import java.util.List;

public class GetHotSearchListResponse extends BaseResponse {

	private static final long serialVersionUID = 8297177014862937845L;
	public List<HotSearch> HotSearchList;
}
