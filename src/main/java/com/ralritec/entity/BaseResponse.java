/*
 * Serializable error header that the response classes here extend: an IsError flag, an error code
 * and a message.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class BaseResponse implements Serializable {

	private static final long serialVersionUID = -6205721324789300814L;
	public int IsError;//0-没有错误1-发生错误
    public String ErrorCode;//错误代码 null-无错误代码。
    public String ErrorMessage;//错误提示
}
