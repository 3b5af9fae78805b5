/*
 * Response carrying a single print product beside the base response fields.
 */
package com.ralritec.entity;

public class GetPrintProductResponse extends BaseResponse {

	private static final long serialVersionUID = 6230849584266395708L;

	public PrintProduct PrintProduct;
}
