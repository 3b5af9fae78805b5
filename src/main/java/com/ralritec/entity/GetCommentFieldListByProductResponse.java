/*
 * Response carrying a list of CommentField entries for a product.
 */
package com.ralritec.entity;

import java.util.List;

public class GetCommentFieldListByProductResponse extends BaseResponse {
	private static final long serialVersionUID = 1962306978288794058L;
	public List<CommentField> CommentFieldList;
}
