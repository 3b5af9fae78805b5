/*
 * Plain holder of the picture, title, content and URL values.
 */
package com.ralritec.entity;

/**
 * 分享的时候需要填充的参数
 *
 */
public class ShareModel {
	public String pic;
	public String title;//分享的标题
	public String content;//分享的内容
	public String url;
}
