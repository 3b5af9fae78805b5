/*
 * Courier entry holding its telephone, key, website and name as public strings.
 */
package com.ralritec.entity;

public class ExpesssItem {
	public String expresstelephone;
	public String expresskey;
	public String expresswebsite;
	public String expressname;
}
