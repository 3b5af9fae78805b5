/*
 * BaseResponse extension that adds a community ID and a returned push message text.
 */
package com.ralritec.entity;

public class ReceivePushMessageResponse extends BaseResponse{
	
	private static final long serialVersionUID = 329318593822916807L;
	public int CommunityID;
	public String ReturnPushMessage;

}
