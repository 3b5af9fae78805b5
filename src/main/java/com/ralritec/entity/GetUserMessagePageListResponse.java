/*
 * Response carrying one page of user messages beside the shared base response fields.
 */
package com.ralritec.entity;

public class GetUserMessagePageListResponse extends BaseResponse {

	private static final long serialVersionUID = -8025914549899581296L;
	/**
	 * 用户消息分页列表
	 */
	public PageList<UserMessage> UserMessageList;
}
