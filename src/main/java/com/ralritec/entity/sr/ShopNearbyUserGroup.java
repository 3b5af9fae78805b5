/*
 * Serializable group of nearby shops that share one location, with the address and distance.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BDLocation;

import java.io.Serializable;
import java.util.List;

public class ShopNearbyUserGroup implements Serializable {
	private static final long serialVersionUID = 3255679293608300567L;

	public String Location;
	public String Address;
	public double Distance;
	public List<ShopNearbyUser> ShopNearbyUserList;

	// Location is "lng,lat"
	public BDLocation getLocation() {
		// For example, "116.4,39.9" gives lng 116.4 and lat 39.9; a value without a comma, or with
		// non-numeric parts, throws.
		String[] strs = Location.split(",");
		BDLocation bb = new BDLocation();
		bb.lng = Double.parseDouble(strs[0]);
		bb.lat = Double.parseDouble(strs[1]);
		return bb;
	}
}
