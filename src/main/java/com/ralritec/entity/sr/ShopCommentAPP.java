/*
 * Serializable shop comment: author account, nickname and logo, rated product, star count,
 * picture, text, and whether and when the shop replied.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;

public class ShopCommentAPP implements Serializable {
	private static final long serialVersionUID = 6443689079702126391L;
	public int ShopCommentID;
	public String Account;
	public String NickName;
	public String Logo;
	public String ProductName;
	public String Content;
	public int Star;
	public String Picture;
	public String CreateTime;
	public String ReplyContent;
	public int IsReply;
	public String ReplyDate;

}
