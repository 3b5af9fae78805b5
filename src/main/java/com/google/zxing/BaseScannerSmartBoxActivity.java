/*
 * Capture screen that runs the shared scan loop inside the smart-box binding layout.
 */
package com.google.zxing;

import com.cailongwang.R;

/**
 * 智能柜绑定 capture screen.
 */
public class BaseScannerSmartBoxActivity extends BaseScannerActivity {
	public BaseScannerSmartBoxActivity() {
		super(R.layout.activity_scanner_smart_box);
	}
}
