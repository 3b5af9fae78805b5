/*
 * Declares a public class with no fields, methods or base class beyond Object.
 */
package com.ralritec.view.adapter;

public class SpotOrderListProductAdapter {
}
