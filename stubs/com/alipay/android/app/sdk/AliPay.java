/*
 * Stand-in for the Alipay client SDK's AliPay (billing, not rebuilt here). pay shows no payment
 * screen and takes no money: it answers unpaid, in the SDK's result form built from the order it
 * was given. Only a test's own call to setPaid changes that answer.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	private static volatile boolean paid;

	public AliPay(Activity activity, Handler handler) {
	}

	/** For tests only: whether the following pay calls answer as paid (9000) or unpaid. */
	public static void setPaid(boolean paidAnswer) {
		paid = paidAnswer;
	}

	/** Answers at once, as the SDK does when its payment flow ends. */
	public String pay(String order) {
		boolean answer = paid;
		return "resultStatus={" + (answer ? "9000" : "4000") + "};memo={"
				+ (answer ? "" : "no payment made: billing stand-in") + "};result={" + order + "&success=\"" + answer
				+ "\"}";
	}
}
