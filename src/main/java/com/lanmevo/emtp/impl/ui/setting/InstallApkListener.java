/*
 * A dialog button handler that changes the downloaded APK's mode with chmod and then passes the
 * file to the system package installer through a VIEW intent on its file URI.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

final class InstallApkListener implements DialogInterface.OnClickListener {
    final VersionUpdater updater;
    private final String apkPath;
    private final Context context;

    InstallApkListener(VersionUpdater updater, String apkPath, Context context) {
        this.updater = updater;
        this.apkPath = apkPath;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // Readable by the installer, writable only by this app.
            String[] command = { "chmod", "644", this.apkPath };
            // A failed exec is only logged, and the install intent below is sent regardless.
            Runtime.getRuntime().exec(command);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent("android.intent.action.VIEW");
        // context is a plain Context, and starting an activity from a non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("file://" + this.apkPath);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        this.context.startActivity(intent);
    }
}
