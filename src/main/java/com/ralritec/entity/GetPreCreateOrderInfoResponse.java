/*
 * Wraps per-shop pre-order summaries plus a coupon deduction and derives totals from them: summed
 * order amounts with or without the coupon, all product IDs across the summaries, and the summed
 * quantity. Every method walks PreCreateOrderInfoList, so it must be set before any call.
 */
package com.ralritec.entity;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class GetPreCreateOrderInfoResponse extends BaseResponse {

	private static final long serialVersionUID = 9033128568650370878L;
	
	public List<PreCreateOrderInfo> PreCreateOrderInfoList;
	public double CouponPay;
	
	public String getCouponPay() {
		// Always two decimals in the default locale, e.g. 3.5 gives "3.50".
		return String.format("%.2f", CouponPay);
	}
	
	public double getAllCostMoney(){
		double temp=0;
		for (PreCreateOrderInfo pr : PreCreateOrderInfoList) {
			temp += pr.OrderAmount;
		}
		// Example: orders of 30 and 20 with a coupon of 5 give 45; a coupon larger than the sum
		// gives a negative total.
		temp -= CouponPay;
		return temp;
	}
	
	public double getAllCostMoneyNoCouponPay(){
		double temp=0;
		for (PreCreateOrderInfo pr : PreCreateOrderInfoList) {
			temp += pr.OrderAmount;
		}
		return temp;
	}

	public List<Integer> getAllProductIds() {
		List<Integer> list = new ArrayList<Integer>();
		for (PreCreateOrderInfo pr : PreCreateOrderInfoList) {
			for (PreCreatePrduct pd : pr.PreCreatePrductList) {
				list.add(pd.ProductID);
			}
		}
		return list;
	}
	
	public int getAllQuantity() {
		int temp = 0;
		for (PreCreateOrderInfo pr : PreCreateOrderInfoList) {
			temp += pr.Quantity;
		}
		return temp;
	}
}
