/*
 * Serializable holder for a single popular search keyword.
 */
package com.ralritec.entity;

import java.io.Serializable;

/**
 * 热门搜索
 */
public class HotSearch implements Serializable {

	private static final long serialVersionUID = 4677910110151868587L;

	public String HotWord;
}
