/*
 * Serializable delivery details of an order: courier name and phone, delivery date, password and
 * address, all as strings.
 */
package com.ralritec.entity.sr;

import java.io.Serializable;

public class DistributionInfo implements Serializable {
	private static final long serialVersionUID = -3347324270184293091L;
	public String DeliveryName;
	public String DeliveryPhone;
	public String DeliveryDate;
	public String DeliveryPassword;
	public String Address;
}
