/*
 * Serializable advertisement record with ID, name, link, logo, category, sort order, type, status
 * and a raw VersionNo byte array.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class Ad implements Serializable {

	private static final long serialVersionUID = 4558974819614269957L;
	public int AdID;
    public String Name;
    public String Url;
    public String Logo;
    public int AdCategoryID;
    public int Sort;
    public int Type;
    public int Status;
    public byte[] VersionNo;

}
