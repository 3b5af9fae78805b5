/*
 * Response carrying a list of SmartBoxMap entries in SmartBoxMapList.
 */
package com.ralritec.entity;

import java.util.List;

public class GetNearbySmartBoxListResponse extends BaseResponse {

	private static final long serialVersionUID = -1786746135902509026L;
	public List<SmartBoxMap> SmartBoxMapList;
}
