/*
 * Splits the pay call's result string into its status, memo and result parts, each found by
 * valueOf; isSuccess looks at the status alone.
 */
package com.lanmevo.emtp.impl.bridge.pay;

/**
 * The result string of the Alipay SDK's pay call, {@code resultStatus={..};memo={..};result={..}},
 * taken apart. Status 9000 is a completed payment; any other status, or a string not in this form,
 * is not.
 */
public final class PayResult {
	private static final String STATUS_SUCCESS = "9000";

	private final String resultStatus;
	/** The memo part: the SDK's text on the outcome, empty when it gave none. */
	public final String desc;
	/** The result part, which PayThread hands on to the server. */
	public final String resultInfo;

	/**
	 * @param raw the string pay returned
	 * @param sign the server's signature of the order (engine event 19); parsing doesn't use it
	 */
	public PayResult(String raw, String sign) {
		resultStatus = valueOf(raw, "resultStatus");
		desc = valueOf(raw, "memo");
		resultInfo = valueOf(raw, "result");
	}

	public boolean isSuccess() {
		return STATUS_SUCCESS.equals(resultStatus);
	}

	/** The text between {@code key={} and the next "};" (or the last "}"); empty if absent. */
	private static String valueOf(String raw, String key) {
		if (raw == null) {
			return "";
		}
		String open = key + "={";
		int start = raw.indexOf(open);
		if (start < 0) {
			return "";
		}
		start += open.length();
		// Example: for resultStatus={9000};memo={};result={ok}, the status ends at the first "};"
		// and gives 9000. memo gives "" because its start equals its end. result has no "};" after
		// it, so it ends at the last "}" and gives ok.
		int end = raw.indexOf("};", start);
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		// end is -1, or lies before start, when no "}" follows the value; that gives "".
		return end < start ? "" : raw.substring(start, end);
	}
}
