/*
 * Response carrying a single News item beyond the error header.
 */
package com.ralritec.entity;

public class GetNewsByTitleReponse extends BaseResponse {

	private static final long serialVersionUID = 517716054359564163L;
	public News News;
}
