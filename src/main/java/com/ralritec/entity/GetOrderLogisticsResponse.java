/*
 * Logistics lookup result that has its own errcode, message and status instead of extending
 * BaseResponse, plus a list of LogisticsItem data.
 */
package com.ralritec.entity;

import java.util.List;

public class GetOrderLogisticsResponse {
	public String errcode	;
	public String id	;
	public String order	;
	public String name	;
	public String message;
	public int status ;//快单信息: 0 : 正在配单1：暂无订单
	public List<LogisticsItem> data;
}
