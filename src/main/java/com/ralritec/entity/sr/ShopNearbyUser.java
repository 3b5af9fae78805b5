/*
 * Serializable shop profile holding its products both grouped by type and as a flat list. It also
 * carries delivery and shipping settings, opening hours and rating counts, and getWorkTime renders
 * the opening hours as text.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;
import java.util.List;

public class ShopNearbyUser implements Serializable {
	private static final long serialVersionUID = -3288868651893014164L;
	public int ShopID;
	public String ShopName;
	public String Logo;
	public List<NearbyProduct> NearbyProductList;
	public List<ProductType> NearbyProductTypeList;
	public String Description;
	public int DeliveryRang;
	public String Address;
	public String MobileNo;
	public int ShipFeeType;
	public double ShipFeeCondition;
	public double ShipFee;
	public String Note;
	public double DeliveryAmount;
	public String RegisterPhoneNo;
	public String RegisterEMail;
	public String Location;
	public List<DeliveryTime> DeliveryTimeList;
	public List<WorkTime> WorkTimeList;
	public int ReserveMinute;
	public String BusinessScope;
	public double Distance;
	public int OrderNum;
	public int Sales;
	public int GoodComment;
	public Boolean IsReceive;
	public Boolean IsBusiness;
	public int FavoriteID;

	// Joins the active work times and workdays, one per line
	public String getWorkTime() {
		String content = "";
		// Each WorkTime with a non-zero Status adds two lines, its time and then its workdays, so
		// two active entries give four lines. WorkTimeList must be non-null, and if no entry is
		// active the result is empty.
		for (WorkTime w : WorkTimeList) {
			if (w.Status != 0) {
				content += new StringBuilder().append(w.getTime())
						.append("\n").toString();
				content += new StringBuilder().append(w.getWorkday())
						.append("\n").toString();
			}
		}
		// Strips only the final newline so the text does not end in a blank line.
		if (content.endsWith("\n")) {
			content = content.substring(0, content.length() - 1);
		}
		return content;
	}
}
