/*
 * Empty class with no fields or methods; it only provides a distinct type.
 */
package com.ralritec.entity;

public class JSObject {
}
