/*
 * Serializable result of a reverse geocoding lookup: a status code where 0 means success, the
 * result body, and a local update timestamp.
 */
package com.ralritec.entity;

import java.io.Serializable;

/**
 * 用以编码接口获取的经纬度值
 * 
 */
public class Location2AddrResponse implements Serializable {

	private static final long serialVersionUID = -4893123475885768033L;
	
	/**
	 * 状态码 0：正常 其他：异常
	 */
	public int status;
	
	/**
	 * 返回信息主体
	 */
	public Location2AddrResult result;
	
	/**
	 * 更新时间，内部使用
	 */
	public long updateTime;
	
}
