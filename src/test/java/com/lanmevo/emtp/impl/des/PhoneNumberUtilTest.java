/*
 * Checks that normalizePhoneNumber strips spaces, dashes and a +86, 0086 or 86 prefix down to one
 * eleven-digit mobile. It returns an empty string for null, empty, landline, ten-digit,
 * 12-prefixed and star-code input.
 */
package com.lanmevo.emtp.impl.des;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PhoneNumberUtilTest
{
	@Test
	public void typedFormsOfOneMobileNormaliseToIt()
	{
		for (String typed : new String[] { "13812345678", "138 1234 5678", "138-1234-5678", "+86 138 1234 5678",
				"0086-13812345678", "8613812345678" }) {
			assertEquals(typed, "13812345678", PhoneNumberUtil.normalizePhoneNumber(typed));
		}
	}

	@Test
	public void nonMobileNumbersGiveEmpty()
	{
		for (String typed : new String[] { null, "", "010-12345678", "1381234567", "12812345678", "*#3824#*" }) {
			assertEquals(String.valueOf(typed), "", PhoneNumberUtil.normalizePhoneNumber(typed));
		}
	}
}
