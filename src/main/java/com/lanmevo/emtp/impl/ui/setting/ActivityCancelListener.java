/*
 * Turns cancelling a dialog into a Back key press on the held activity, so cancelling acts like
 * pressing Back.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class ActivityCancelListener implements DialogInterface.OnCancelListener {
	
	Activity activity;
	    @Override
	    public void onCancel(DialogInterface dialog) {
	        // The event argument is null, so onKeyDown has only the key code to go on.
	        this.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	    }
	    ActivityCancelListener(Activity activity) {
	        this.activity = activity;
	    }
}
