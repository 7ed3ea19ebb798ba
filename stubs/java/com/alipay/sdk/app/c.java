package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay pay task (the SDK's class name is kept). There is no Alipay here, so
 * a payment answers unpaid: resultStatus={4000} (failed), in the form
 * resultStatus={..};memo={..};result={..}. Only a test's own call to {@link #answerPaid} makes
 * the next payments answer resultStatus={9000} with the order info as the result.
 */
public class c {
	private static boolean paid;

	public c(Activity activity) {
	}

	/** Test hook: whether later payments answer paid. */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/** Pays the order; blocks like the SDK and returns the result string. */
	public String a(String orderInfo, boolean showLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={4000};memo={Alipay is not available};result={}";
	}
}
