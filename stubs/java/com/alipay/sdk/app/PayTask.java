/*
 * Stand-in for the Alipay SDK's PayTask (not available here; used by core.module.ToolPay). No
 * payment service is behind it: every order is answered as not paid, in the SDK's result form
 * resultStatus={4000};memo={..};result={}. Like the SDK's, pay blocks, so it runs off the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={4000};memo={支付服务不可用，订单未支付};result={}";
	}
}
