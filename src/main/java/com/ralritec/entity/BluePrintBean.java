/*
 * Non-serializable holder pairing an Android Bitmap with an index and a URL.
 */
package com.ralritec.entity;

import android.graphics.Bitmap;

public class BluePrintBean  {

	public BluePrintBean() {
		super();
	}

	public Bitmap bitmap;
	public int index;
	public String url;
}
