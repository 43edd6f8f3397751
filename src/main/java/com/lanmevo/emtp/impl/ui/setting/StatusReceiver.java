/*
 * Receives the key status broadcast for SettingPage. It stores the Status extra, or 0 when absent,
 * in the page's config and refreshes its rows so the key label follows.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StatusReceiver extends BroadcastReceiver {
	
	 final SettingPage owner;
        @Override
        public void onReceive(Context context, Intent intent) {
		int status = intent.getIntExtra("Status", 0);
		owner.config.bluetoothKeyStatus = status;
		owner.refreshItems();
	}

	StatusReceiver(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
