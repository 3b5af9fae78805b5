/*
 * Serializable search history word; Type defaults to 1.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;

public class HistoryWord implements Serializable {
	private static final long serialVersionUID = -1336954621775097419L;
	public String Word;
	public int Type = 1;
}
