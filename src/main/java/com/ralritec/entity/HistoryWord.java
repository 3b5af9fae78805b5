/*
 * Serializable record of a past search term together with an integer type value.
 */
package com.ralritec.entity;

import java.io.Serializable;

/**
 * 历史搜索
 */
public class HistoryWord implements Serializable {

	private static final long serialVersionUID = -144147778143728964L;

	public int Type;
	
	public String Word;
}
