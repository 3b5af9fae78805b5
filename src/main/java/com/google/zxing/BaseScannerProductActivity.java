/*
 * Capture screen that runs the shared scan loop inside the product scanning layout.
 */
package com.google.zxing;

import com.cailongwang.R;

/**
 * 扫码购物 capture screen.
 */
public class BaseScannerProductActivity extends BaseScannerActivity {
	public BaseScannerProductActivity() {
		super(R.layout.activity_scanner_product);
	}
}
