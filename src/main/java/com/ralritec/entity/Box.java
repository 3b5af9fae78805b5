package com.ralritec.entity;

/**
 * Not Serializable, unlike BoxItem and most other entities in this package.
 */
public class Box { //售卖柜列表

	public int MarketBoxGroupID; //售卖柜群组ID
    public String BoxName; //售卖柜群名称
    public int BoxType; //售卖柜类型 1-小区 2-商圈 3-智能柜组
}
