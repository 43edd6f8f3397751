/*
 * Positive-button handler for the exit dialog built by ExitRunnable; calls exit on the main
 * activity of that runnable's settings page.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
	
	 final ExitRunnable owner;
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
			owner.owner.getMainActivity().exit();
		}
	    
	    ExitClickListener(ExitRunnable exitRunnable) {
			super();
			owner = exitRunnable;
		}
}
