/*
 * Serializable region record with ID, ParentID, Depth, ParentMap, name, spelling, status, remark,
 * sort order and raw VersionNo bytes.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class ChinaRegion implements Serializable{
	
	private static final long serialVersionUID = -7063089228247952934L;
	public int ID;
    public int ParentID;
    public int Depth;
    public String ParentMap;
    public String Name;
    public String Spell;
    public int Status;
    public String Remark;
    public int Sort;
    public byte[] VersionNo;

}
