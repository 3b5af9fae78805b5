// Stand-in for the Alipay SDK's PayTask (the payment provider; no payment is made): every order
// answers unpaid, resultStatus "6001", unless a test calls setPaidForTest(true), then "9000".
package com.alipay.sdk.app;

import java.util.Collections;
import java.util.Map;

public class PayTask {
	private static volatile boolean paid;

	public static void setPaidForTest(boolean answerPaid) {
		paid = answerPaid;
	}

	public Map<String, String> payV2(String orderInfo) {
		// orderInfo is ignored, and the SDK's result and memo keys are absent.
		return Collections.singletonMap("resultStatus", paid ? "9000" : "6001");
	}
}
