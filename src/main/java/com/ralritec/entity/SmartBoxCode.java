/*
 * Serializable scanned box code with a box ID and push registration ID, plus a local first-scan
 * flag and a start time that defaults to 0.
 */
package com.ralritec.entity;

import java.io.Serializable;

public class SmartBoxCode implements Serializable{
	private static final long serialVersionUID = -284910063646105267L;
	public String CodeID;
	
	public int SmartBoxID;
	public String Registration_ID;
	/**是否是首次扫描*/
	public boolean isFirst;
	/**扫描到取物的开始时间*/
	public long startTime=0;
}
