/*
 * Serializable wrapper that holds the one customer address currently chosen.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;

public class CacheAddr implements Serializable {
	private static final long serialVersionUID = 66929363696030327L;
	public SrCustomerAddress SelectedAddr;
}
