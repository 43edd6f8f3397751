/*
 * Checks how PayResult splits a raw reply of the form resultStatus={...};memo={...};result={...}
 * into isSuccess, desc and resultInfo. It covers the success status, every other status, and input
 * that lacks the braced fields.
 */
package com.lanmevo.emtp.impl.bridge.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PayResultTest
{
	private static final String ORDER = "partner=\"2088\"&out_trade_no=\"13812345678-3\"&total_fee=\"30\"";

	@Test
	public void status9000IsSuccessAndGivesTheResultBody()
	{
		PayResult result = new PayResult("resultStatus={9000};memo={};result={" + ORDER + "&success=\"true\"}", "sig");
		assertTrue(result.isSuccess());
		assertEquals("", result.desc);
		assertEquals(ORDER + "&success=\"true\"", result.resultInfo);
	}

	@Test
	public void otherStatusesFailWithTheirMemo()
	{
		// The near misses 90000 and the empty status must fail too, so success needs an exact
		// 9000. The memo holds a semicolon, and desc must still come back whole.
		for (String status : new String[] { "4000", "6001", "6002", "8000", "90000", "" }) {
			PayResult result = new PayResult("resultStatus={" + status + "};memo={user left; no pay};result={" + ORDER
					+ "}", "sig");
			assertFalse(status, result.isSuccess());
			assertEquals("user left; no pay", result.desc);
			assertEquals(ORDER, result.resultInfo);
		}
	}

	@Test
	public void malformedInputIsNoSuccessAndEmpty()
	{
		// Anything without all three braced parts gives no success and empty desc and resultInfo,
		// not null.
		for (String raw : new String[] { null, "", "9000", "resultStatus=9000;memo=ok", "resultStatus={9000" }) {
			PayResult result = new PayResult(raw, "sig");
			assertFalse(String.valueOf(raw), result.isSuccess());
			assertEquals("", result.desc);
			assertEquals("", result.resultInfo);
		}
	}
}
