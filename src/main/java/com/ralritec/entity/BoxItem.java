package com.ralritec.entity;

import java.io.Serializable;

public class BoxItem implements Serializable { //售卖柜信息
	
	private static final long serialVersionUID = 6497054560906407074L;
	public int BoxID; //售卖柜ID
    public String Name; //售卖柜名字
    /**
     * Type codes differ from Box.BoxType; do not mix the two.
     */
    public int Type; //柜子类型 1-新包柜 2-老售卖柜
    public String Address; //地址
}
