/*
 * A setting-item action that starts the system Wi-Fi settings screen from the main activity. Any
 * failure, such as a missing matching activity, is ignored.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.Intent;

final class WifiSettingsRunnable implements Runnable {
    final NetworkSettingPage page;

    WifiSettingsRunnable(NetworkSettingPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        try {
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            this.page.getMainActivity().startActivity(intent);
        }
        catch (Throwable e) {
        }
    }
}
