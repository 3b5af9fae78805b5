/*
 * BaseResponse subclass that adds no fields beyond its serialVersionUID.
 */
package com.ralritec.entity;

public class UpdateSmsCustomerPasswd extends BaseResponse{

	private static final long serialVersionUID = -9215478674337017309L;

}
