/*
 * Opens a data-usage screen. It uses the Settings app's DataUsageSummaryActivity when
 * NetworkSettingPage finds it installed, and otherwise the page's fallback to the phone app's
 * DataUsage activity.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.Intent;

final class DataUsageRunnable implements Runnable {
    final NetworkSettingPage page;

    DataUsageRunnable(NetworkSettingPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        if (this.page.isDataUsageActivityPresent()) {
            try {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setClassName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.page.getMainActivity().startActivity(intent);
            }
            catch (Throwable e) {
            }
        }
        else {
            // The fallback's boolean result is ignored.
            this.page.openDataUsageSettings();
        }
    }
}
