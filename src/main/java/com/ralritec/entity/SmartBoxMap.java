/*
 * Serializable community map entry that lists its boxes, position and distance from the local
 * location. IsHouse reports whether any box has Type 2.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.List;

public class SmartBoxMap implements Serializable{
	private static final long serialVersionUID = 8494367868321247183L;
	public int CommunityID;
	public String Community;
	/**该小区下的所有箱子*/
	
	public List<BoxItem> BoxItemsList;
	public int HH=3;
	/**与本地定位的距离*/
	public double Distance=0;
	/**纬度*/
	public double Latitude;
	/**经度*/
	public double Longitude;
	
	
	/**是否是房子*/
	public boolean IsHouse(){
		boolean bb = false;
		// Stops at the first box with Type 2. An empty list gives false, and BoxItemsList must be
		// non-null.
		for (BoxItem i:BoxItemsList){
			if (i.Type==2){
				bb = true;
				break;
			}
		}
		return bb;
	}
}
