/*
 * Response giving the cart's item Number and its TotalAmount.
 */
package com.ralritec.entity;

public class GetCartAllProductCountResponse extends BaseResponse{

	private static final long serialVersionUID = 7588510075238273434L;
	public int Number;
	public double TotalAmount;
	
}
