/*
 * Serializable per-field rating summary for product comments: field ID, name, icon, star count and
 * score.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class CommentFieldAVG implements Serializable {
	private static final long serialVersionUID = -2422716668371274046L;
	public int CommentFieldID; //评论属性ID 0	0	0	0	1	5001	否
    public String Name; // 评论属性名称
    public String Icon; //评论属性图标
    public int Star; //星级
    public int Score; //属性分数
}
