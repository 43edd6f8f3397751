/*
 * Checks the renewal page of a registered number. It starts with the client's own number and an
 * expiry of "未知", refuses an invalid number with a toast, asks before paying for another number,
 * and reports the billing result in a dialog. AliPay.setPaid decides whether the payment goes
 * through, and in both outcomes the shown expiry stays "未知".
 */
package com.lanmevo.emtp.impl.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Renewing a registered number: the order goes to the server, the payment to the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayPageTest extends SettingsHarness {

	/**
	 * setPaid is static and so shared by every test; resetting it keeps a paid order from leaking
	 * into the next test.
	 */
	@After
	public void unpaid() {
		AliPay.setPaid(false);
	}

	private String expiry(PaySettingPage page) {
		return ((TextView) page.findViewById(R.id.func_setting_pay_expiryTime)).getText().toString();
	}

	@Test
	public void unpaidOrderShowsTheFailureAndLeavesTheExpiry() throws Exception {
		register("Dan");
		String tel = EmtpClient.getInstance().getStatus().tel;
		PaySettingPage page = open(R.id.func_setting_item_pay);
		assertEquals(tel, ((TextView) page.findViewById(R.id.func_setting_pay_tel)).getText().toString());
		assertEquals("未知", expiry(page));

		// The one-digit number is rejected before any order is made, with the number label
		// followed by "无效".
		type(page, R.id.func_setting_pay_tel, "2");
		click(page, R.id.func_setting_ok_btn);
		assertEquals(app().getString(R.string.setting_label_pay_tel) + "无效", ShadowToast.getTextOfLatestToast());

		// A valid number other than the registered one needs confirming, and the dialog names that
		// number.
		type(page, R.id.func_setting_pay_tel, "13800000000");
		click(page, R.id.func_setting_ok_btn);
		AlertDialog other = dialog();
		assertEquals(String.format(app().getString(R.string.setting_pay_for_other_confirm), "13800000000"), message(other));
		// Cancelling leaves no progress dialog behind.
		other.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertNull(page.progressDialog);

		type(page, R.id.func_setting_pay_tel, tel);
		((Spinner) page.findViewById(R.id.func_setting_pay_month_select)).setSelection(3);
		click(page, R.id.func_setting_ok_btn);
		assertNull(page.progressDialog);
		// Without payment the dialog carries the billing failure, and the client's expiryTime
		// stays 0 as before.
		assertEquals("no payment made: billing stand-in", message(dialog()));
		assertEquals(0, EmtpClient.getInstance().getStatus().expiryTime);
		assertEquals("未知", expiry(page));
		click(page, R.id.func_setting_return_btn);
		assertSame(settings, current());
	}

	@Test
	public void paidOrderIsReportedToTheServerAndShowsSuccess() throws Exception {
		AliPay.setPaid(true);
		register("Eve");
		PaySettingPage page = open(R.id.func_setting_item_pay);
		// The default number and month choice are enough for a paid order; the server is told and
		// the success message shows, while the page's expiry is still "未知".
		click(page, R.id.func_setting_ok_btn);
		assertNull(page.progressDialog);
		assertEquals(app().getString(R.string.setting_pay_result_succ), message(dialog()));
		assertEquals("未知", expiry(page));
	}
}
