/*
 * A dialog button handler that cancels the VersionUpdater's progress dialog and then lets the
 * updater run dismissProgress.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    final VersionUpdater updater;

    DialogDismissListener(VersionUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.updater.progressDialog.cancel();
        this.updater.dismissProgress();
    }
}
