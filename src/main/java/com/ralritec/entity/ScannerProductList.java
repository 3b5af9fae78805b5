/*
 * Serializable wrapper that holds a list of ScannerProduct entries, so the whole list travels as
 * one object.
 */
package com.ralritec.entity;

import java.io.Serializable;
import java.util.List;

public class ScannerProductList implements Serializable{
	private static final long serialVersionUID = 1019608192141111767L;
	public List<ScannerProduct> ProductList;
}
