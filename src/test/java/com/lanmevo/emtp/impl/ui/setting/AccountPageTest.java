/*
 * Checks the account settings page of a registered client: it shows the nick, number and a
 * logged-in tip; a blank nick is refused with a toast while the page stays open; a new nick closes
 * the page, logs in again under that nick and is still there after the service restarts.
 * Registration, page opening, typing and service restart come from SettingsHarness.
 */
package com.lanmevo.emtp.impl.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountPageTest extends SettingsHarness {

	/**
	 * Reads the shown text of a TextView on the page by its id.
	 */
	private static String text(BaseLayout page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void nickIsChangedWithANewLoginAndAnEmptyOneRefused() throws Exception {
		register("Bob");
		String tel = EmtpClient.getInstance().getStatus().tel;
		BaseLayout page = open(R.id.func_setting_item_account);
		assertEquals("Bob", text(page, R.id.func_setting_acount_nick));
		assertEquals(tel, text(page, R.id.func_setting_acount_tel));
		assertEquals(app().getString(R.string.setting_acount_loginStatus_succ), text(page, R.id.func_setting_acount_tip));

		// A single space counts as empty, so the nick check trims before testing.
		type(page, R.id.func_setting_acount_nick, " ");
		click(page, R.id.func_setting_ok_btn);
		assertEquals(app().getString(R.string.InputFilter_Nick_Empty), ShadowToast.getTextOfLatestToast());
		assertSame(page, current());

		type(page, R.id.func_setting_acount_nick, "Carol");
		click(page, R.id.func_setting_ok_btn);
		assertSame(settings, current());
		EMTPStatus status = EmtpClient.getInstance().getStatus();
		assertEquals(0, status.loginStatus);
		assertEquals("Carol", status.nick);
		// The nick read back from the restarted service shows it outlived the restart, not just
		// the running client.
		restartService();
		assertEquals("Carol", restarted.getStatus().nick);
	}
}
