/*
 * Serializable list of recent search words, with the newest at index 0.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CacheHistoryWords implements Serializable {
	private static final long serialVersionUID = 6977712299683826931L;
	public List<HistoryWord> list = new ArrayList<HistoryWord>();

	/**
	 * With ten entries, index 9 is dropped first, then any entry with the same Word, and the new
	 * word goes to index 0.
	 */
	public void addHistoryWord(HistoryWord word) {
		if (list.size() >= 10) {
			list.remove(9);
		}
		HistoryWord ew = null;
		for (HistoryWord w : list) {
			if (w.Word.equals(word.Word)) {
				ew = w;
			}
		}
		if (ew != null) {
			list.remove(ew);
		}
		list.add(0, word);
	}
}
