/*
 * Deferred task that opens the main activity from the application context after an open-main
 * broadcast; NEW_TASK is required because that context is not an Activity.
 */
package com.lanmevo.emtp.ui;

import android.content.Context;
import android.content.Intent;

final class MainActivityStarter implements Runnable {
	final EasyMediaBroadcastReceiver receiver;
	private final Context context;

	MainActivityStarter(EasyMediaBroadcastReceiver easyMediaBroadcastReceiver, Context context) {
		receiver = easyMediaBroadcastReceiver;
		this.context = context;
	}

	@Override
	public final void run() {
		Intent mainAct = new Intent(context, EasyMediaMainActivity.class);
		mainAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mainAct);
	}
}
