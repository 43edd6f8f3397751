/*
 * Deferred task for status broadcasts 1 to 4 that opens the calling screen from the application
 * context; NEW_TASK is required because that context is not an Activity.
 */
package com.lanmevo.emtp.ui;

import android.content.Context;
import android.content.Intent;

import com.lanmevo.emtp.ui.call.EasyMediaCallingActivity;

final class StatusChangedStarter implements Runnable {
	final EasyMediaBroadcastReceiver receiver;
	private final Context context;

	StatusChangedStarter(EasyMediaBroadcastReceiver easyMediaBroadcastReceiver, Context context) {
		receiver = easyMediaBroadcastReceiver;
		this.context = context;
	}

	@Override
	public final void run() {
		Intent mainAct = new Intent(context, EasyMediaCallingActivity.class);
		mainAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mainAct);
	}
}
