/*
 * A setting-item action that starts the system wireless settings screen from the main activity.
 * Any failure, such as a missing matching activity, is ignored.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.Intent;

final class WirelessSettingsRunnable implements Runnable {
    final NetworkSettingPage page;

    WirelessSettingsRunnable(NetworkSettingPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        try {
            Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
            this.page.getMainActivity().startActivity(intent);
        }
        catch (Throwable e) {
        }
    }
}
