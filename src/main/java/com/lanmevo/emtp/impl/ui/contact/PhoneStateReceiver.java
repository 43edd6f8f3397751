/*
 * Records the time of each phone-state broadcast on the manager, which ContactObserver reads to
 * skip reloads shortly afterwards.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PhoneStateReceiver extends BroadcastReceiver {
	final ContactManager manager;
	PhoneStateReceiver(ContactManager ct){
		this.manager = ct;
	}
	@Override
	public final void onReceive(Context context, Intent intent) {
		manager.lastPhoneStateTime = System.currentTimeMillis();
	}
}
