/*
 * Carries dialog clicks and dismisses over to the main thread. The handler is bound to the main
 * looper, so a message sent from any thread runs its listener or its dismiss there, and each
 * listener gets this handler's own dialog.
 */
package com.alipay.android.app.dialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the dialog's button messages: what -1/-2 calls the button's listener (obj) with that id,
 * what 1 dismisses the dialog in obj.
 */
final class DialogHandler extends Handler {
	private final DialogInterface dialog;

	DialogHandler(DialogInterface dialog) {
		super(Looper.getMainLooper());
		this.dialog = dialog;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case DialogInterface.BUTTON_NEGATIVE:
		case DialogInterface.BUTTON_POSITIVE:
			((DialogInterface.OnClickListener) msg.obj).onClick(dialog, msg.what);
			break;
		case 1:
			((DialogInterface) msg.obj).dismiss();
			break;
		default:
			break;
		}
	}
}
