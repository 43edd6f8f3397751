/*
 * Strips formatting and a China country prefix from a number, then keeps it only if it is 11
 * digits starting 13 to 19. Example: "+86 139-1234-5678" gives 13912345678.
 */
package com.lanmevo.emtp.impl.des;

/**
 * Reduces a typed or stored phone number to the canonical mobile number the service dials.
 */
public class PhoneNumberUtil {
	public PhoneNumberUtil() {
	}

	/**
	 * The 11-digit mobile number in number, with spaces, dashes, brackets and the country prefix
	 * (+86, 0086, 86) taken off; "" when number is null or not a mobile number.
	 */
	public static String normalizePhoneNumber(String number) {
		if (number == null) {
			return "";
		}
		String digits = number.replaceAll("[\\s\\-()]", "");
		if (digits.startsWith("+86")) {
			digits = digits.substring(3);
		} else if (digits.startsWith("0086")) {
			digits = digits.substring(4);
		} else if (digits.startsWith("86") && digits.length() == 13) {
			digits = digits.substring(2);
		}
		return digits.matches("1[3-9]\\d{9}") ? digits : "";
	}
}
