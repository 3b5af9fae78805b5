/*
 * BaseResponse extension that returns the uploaded file's URL in FileUrl.
 */
package com.ralritec.entity;

public class UploadImageResponse extends BaseResponse {

	private static final long serialVersionUID = 3051978143425737843L;
	public String FileUrl;

}
