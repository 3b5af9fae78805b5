/*
 * Serializable product-group variant with ID, name, unit and a specification; getSpecification
 * prints whole values without decimals, so 2.0 gives "2".
 */
package com.ralritec.entity;

import java.io.Serializable;

public class ProductGroups implements Serializable{
	private static final long serialVersionUID = -4484808084782882481L;
	
	public double Specification;
	public String getSpecification() {
		return (Specification%1==0)?(long)Specification+"":Specification+"";
	}
	public int ProductID;
	public String ProductName;
	public String UnitRate;
}
