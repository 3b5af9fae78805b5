package com.ralritec.entity;

import java.io.Serializable;

/**
 * One rating attribute for product comments, listed by GetCommentFieldListByProductResponse.
 */
public class CommentField implements Serializable{
	
	private static final long serialVersionUID = 6320621113926305421L;
	public int CommentFieldID; //评论属性ID100 评论属性 5	0	0	1	1	4300	否
    public String Name; //评论属性名称
    public String Icon; //评论属性图标
    public int Point; //属性权重
    public int Score; //属性分数
    public int Status; //状态 10-启用 20-禁用 30-删除 0	0	0	1	--	4600	否
    public int ProductFieldID; //商品属性ID
    public String Remark; //备注
}
