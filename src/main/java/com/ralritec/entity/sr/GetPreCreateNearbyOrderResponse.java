/*
 * Pre-order quote with the order amount, the freight and the shop's delivery slots.
 */
package com.ralritec.entity.sr;

import com.ralritec.entity.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public class GetPreCreateNearbyOrderResponse extends BaseResponse {
	private static final long serialVersionUID = 5294943779340721629L;
	public double OrderAmount;
	public double Freight;
	public List<DeliveryTime> DeliveryTimeList;

	public List<String> getDeliveryTime() {
		List<String> times = new ArrayList<String>();
		for (DeliveryTime t : DeliveryTimeList) {
			times.add(t.getTime());
		}
		// An empty slot list yields a single fallback label, so the result is never empty;
		// DeliveryTimeList itself must be non-null.
		if (times.size() == 0) {
			times.add("暂不配送");
		}
		return times;
	}
}
