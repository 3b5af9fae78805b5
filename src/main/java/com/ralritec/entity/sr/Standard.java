/*
 * Serializable holder for one unit option of a product: its IDs, unit name, price, unit numbers,
 * status and a selection flag that starts false.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;
import java.util.List;

public class Standard implements Serializable {

	private static final long serialVersionUID = -6665936333292441776L;

	public int NearbyProductStandardID;
	
	public int NearbyProductID;
	
	public String UnitName;
	
	public double Price;
	
	public List<Integer> UnitNum;
	
	public int Status;
	
	public boolean IsSelect = false;
	
}
