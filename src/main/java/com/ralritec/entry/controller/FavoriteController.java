/*
 * Empty controller class with no fields or methods.
 */
package com.ralritec.entry.controller;

public class FavoriteController {
	
}
