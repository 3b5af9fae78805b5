/*
 * Response carrying a list of CommentFieldAVG rating summaries for a product.
 */
package com.ralritec.entity;

import java.util.List;

public class GetCommentFieldAVGByProductIDResponse  extends BaseResponse {
	private static final long serialVersionUID = -2539186928180086159L;
	public List<CommentFieldAVG> CommentFieldAVGList;
}
