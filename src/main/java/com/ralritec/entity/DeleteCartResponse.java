/*
 * Cart deletion response with no fields beyond the inherited error header.
 */
package com.ralritec.entity;

public class DeleteCartResponse extends BaseResponse {
	private static final long serialVersionUID = -7270711260622844175L;
}
