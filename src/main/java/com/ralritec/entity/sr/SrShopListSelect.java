/*
 * One selectable entry of a filter or category list: label, position and selected flag.
 */
package com.ralritec.entity.sr;

public class SrShopListSelect {
	
	public int Position;
	public String Content;
	public boolean IsSelected;
}
