/*
 * Runs a blocking download and reports the outcome to the updater's handler as message 2, whose
 * obj is the saved path on success or an empty string on failure.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.os.Message;

final class DownloadAndReportRunnable implements Runnable {
    final VersionUpdater updater;
    private final String url;
    private final String path;

    DownloadAndReportRunnable(VersionUpdater updater, String url, String path) {
        this.updater = updater;
        this.url = url;
        this.path = path;
    }

    @Override
    public final void run() {
        boolean downloaded = this.updater.download(url, path);
        Message message = new Message();
        message.what = 2;
        String result = "";
        if (downloaded) {
            result = path;
        }

        message.obj = result;
        // sendMessage hands the result to the handler's thread, so run itself can execute on any
        // thread.
        this.updater.handler.sendMessage(message);
    }
}
