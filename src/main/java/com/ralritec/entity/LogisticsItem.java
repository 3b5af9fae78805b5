/*
 * Serializable single logistics tracking entry with a time and a content text, both kept as
 * strings.
 */
package com.ralritec.entity;

import java.io.Serializable;

/**
 * 物流信息实体 LogisticsItem
 * 
 */
public class LogisticsItem implements Serializable {

	private static final long serialVersionUID = 6069363465201234739L;

	/**
	 * 物流时间
	 */
	public String time;

	/**
	 * 物流内容
	 */
	public String content;
}
