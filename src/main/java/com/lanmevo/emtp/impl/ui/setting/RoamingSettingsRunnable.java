/*
 * A setting-item action that asks NetworkSettingPage to open roaming settings. It ignores whether
 * the screen started and only logs any Throwable.
 */
package com.lanmevo.emtp.impl.ui.setting;

final class RoamingSettingsRunnable implements Runnable {
    final NetworkSettingPage page;

    RoamingSettingsRunnable(NetworkSettingPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        try {
            this.page.openRoamingSettings();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
