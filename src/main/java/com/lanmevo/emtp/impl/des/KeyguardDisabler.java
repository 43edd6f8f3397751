/*
 * Builds a keyguard lock tagged with the app's package name when the activity yields a keyguard
 * manager; disabling and re-enabling it is left to whoever holds the public field.
 */
package com.lanmevo.emtp.impl.des;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

/**
 * Holds the keyguard lock the calling screen disables while a call shows and re-enables after.
 */
public final class KeyguardDisabler {
	/** null when the device gives no keyguard manager. */
	public KeyguardManager.KeyguardLock lock;

	public KeyguardDisabler(Activity activity) {
		KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		if (km != null) {
			lock = km.newKeyguardLock(activity.getPackageName());
		}
	}
}
