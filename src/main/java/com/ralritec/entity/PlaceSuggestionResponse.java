/*
 * Serializable reply of a place suggestion lookup: a status where 0 means success, an accompanying
 * message and the suggested places.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 地点输入建议
 */
public class PlaceSuggestionResponse implements Serializable {

	private static final long serialVersionUID = -545203184089387826L;
	
	/**
	 * 0为正常，其他为错误
	 */
	public int status;
	public String message;
	public List<PlaceSuggestionResult> result;
}
