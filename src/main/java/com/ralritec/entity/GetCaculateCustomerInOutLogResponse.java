/*
 * Response carrying Expenditure and Income totals as doubles.
 */
package com.ralritec.entity;

public class GetCaculateCustomerInOutLogResponse extends BaseResponse{
	
	private static final long serialVersionUID = -4259152192433689404L;
	public double Expenditure;
	public double Income;
}
