/*
 * Serializable wrapper around a list of HistoryWord entries, without the error header.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.List;

public class GetHistoryWords implements Serializable {

	private static final long serialVersionUID = 2432762464405881692L;
	public List<HistoryWord> HistoryWords;
}
