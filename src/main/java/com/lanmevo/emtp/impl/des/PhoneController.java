/*
 * A process-wide singleton holding one context. It places a call through an ACTION_CALL intent,
 * ends the active call through TelecomManager and deletes call-log rows whose number matches
 * exactly.
 */
package com.lanmevo.emtp.impl.des;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telecom.TelecomManager;

/**
 * The phone's own (GSM) calls: place one, end the current one, and delete a number's entries from the
 * phone's call log.
 */
public final class PhoneController {
	private static PhoneController instance;

	private final Context context;

	private PhoneController(Context context) {
		// Holding the application context keeps the singleton from pinning an activity; the
		// context from the first getInstance is the only one ever used.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PhoneController getInstance(Context context) {
		if (instance == null) {
			instance = new PhoneController(context);
		}
		return instance;
	}

	public void makeCall(String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		// Needed to start an activity from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void endCall() {
		try {
			TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
			if (telecom != null) {
				telecom.endCall();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void deleteCallLog(String number) {
		try {
			// The match is on the stored string, so a number logged with a country prefix is not
			// deleted by the same number without it.
			context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?",
					new String[] { number });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
