/*
 * Checks registration for a SIM whose number the phone can't read. Before the activity starts, the
 * harness calls host(), which blanks the line-1 number and installs a proxy SMS service so
 * SmsManager can send. The test types a number, the page texts a code to that number, and an
 * incoming SMS-DELIVER PDU built by deliverPdu brings the same code back. That finishes the
 * registration, and the number is still there after the service restarts.
 */
package com.lanmevo.emtp.impl.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.service.EMTPStatus;
import com.lanmevo.emtp.ui.R;

import com.android.internal.telephony.ISms;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** A SIM whose number the phone doesn't know: the number is typed and checked by an SMS to itself. */
@RunWith(RobolectricTestRunner.class)
public class RegisterPageTest extends SettingsHarness {

	/**
	 * The phone's SMS service (Robolectric has none for SmsManager to ask), which gives the SIM's
	 * subscription; the SIM's own number is unknown to the phone.
	 */
	@Override
	void host() {
		// With an empty line-1 number the page can't read the SIM's number, so it shows the
		// fail-read tip asserted in the test.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("");
		Binder binder = new Binder();
		// The proxy answers asBinder with one fixed Binder, which lets the service manager hold it
		// like a real service.
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
				ISms.class.getClassLoader(), new Class<?>[] {ISms.class}, (sms, method, args) -> {
					switch (method.getName()) {
					case "asBinder":
						return binder;
					case "getPreferredSmsSubscription":
						// SmsManager.getDefault asks this for the subscription to send on, so a
						// fixed 1 is enough.
						return 1;
					default:
						// Every other call returns false where the method returns boolean and null
						// otherwise; the shadow SmsManager records what is sent.
						return method.getReturnType() == boolean.class ? (Object) false : null;
					}
				}));
	}

	/** An SMS-DELIVER PDU from the number, text in UCS-2, as the network hands it to the phone. */
	static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// The leading zero byte is the service-centre address length, so the PDU carries no
		// service-centre address.
		pdu.write(0x00);
		// The low two bits of this first octet are zero, which marks the message as an
		// SMS-DELIVER.
		pdu.write(0x04);
		// The address length counts digits, not bytes; for "8613912345678" it is 13.
		pdu.write(from.length());
		pdu.write(0x81);
		// An odd digit count is padded with F to fill the last byte, so "8613912345678" becomes
		// the 14 characters "8613912345678F".
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written low nibble first as a hex byte: "86" becomes 0x68, and the
			// final "8F" becomes 0xF8.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00);
		// A zero protocol identifier is followed by data coding scheme 0x08 (UCS-2), which matches
		// the UTF-16BE body below.
		pdu.write(0x08);
		// These seven fixed bytes fill the timestamp field that the standard places after the
		// coding scheme.
		pdu.writeBytes(new byte[] {0x52, 0x10, 0x51, 0x21, 0x43, 0x00, 0x00});
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 the user-data length is in bytes, two per character. It is written as one
		// byte, so the text must stay under 128 characters.
		pdu.write(body.length);
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}

	@Test
	public void typedNumberIsVerifiedBySmsToItselfThenRegistered() throws Exception {
		RegisterPage page = open(R.id.func_setting_item_register);
		assertEquals(app().getString(R.string.setting_register_fail_read_tel),
				((TextView) page.findViewById(R.id.func_setting_register_tip)).getText().toString());
		type(page, R.id.func_setting_register_nick, "Alice");
		// The mobile mask rejects a leading "2", so the field stays empty. OK then fails
		// validation with the label toast, and no SMS goes out.
		type(page, R.id.func_setting_register_tel, "2");
		click(page, R.id.func_setting_ok_btn);
		assertEquals(app().getString(R.string.setting_label_tel) + "无效", ShadowToast.getTextOfLatestToast());
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertNull(sms.getLastSentTextMessageParams());

		type(page, R.id.func_setting_register_tel, "13912345678");
		click(page, R.id.func_setting_ok_btn);
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		assertEquals("13912345678", sent.getDestinationAddress());
		// The SMS text must equal the code the page is waiting for, and it must not be empty.
		assertEquals(page.pendingCode, sent.getText());
		assertTrue(sent.getText().length() > 0);

		// The sender is the typed number with 86 in front. Registration succeeds anyway, so the
		// page matches the number without that prefix; "format" tells the parser the PDU is 3GPP.
		Intent arrival = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {deliverPdu("8613912345678", sent.getText())}).putExtra("format", "3gpp");
		// An ordered broadcast, as the system uses for incoming SMS, reaches the page's receiver.
		app().sendOrderedBroadcast(arrival, null);
		settle();
		assertEquals(app().getString(R.string.setting_register_result_succ_normal), message(dialog()));
		EMTPStatus status = EmtpClient.getInstance().getStatus();
		// Once the number is verified, the client reports login status 0 and the typed number.
		assertEquals(0, status.loginStatus);
		assertEquals("13912345678", status.tel);
		// After a restart the number is read back from the stored config, which proves it was
		// saved.
		assertEquals("13912345678", restartService().tel1);
	}
}
