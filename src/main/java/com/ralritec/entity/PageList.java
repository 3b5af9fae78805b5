/*
 * Generic, serializable holder for one page of server results, read through getEntity and getTotal
 * when paging.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.ArrayList;

/** 分页结果：Entity 本页数据，Total 总条数 */
public class PageList<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	public ArrayList<T> Entity;
	public int Total;

	public ArrayList<T> getEntity() {
		return Entity;
	}

	public void setEntity(ArrayList<T> entity) {
		Entity = entity;
	}

	public int getTotal() {
		return Total;
	}
}
