/*
 * A dialog button handler that does nothing. The AlertDialog still closes on its own when the
 * button is pressed.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
    final VersionUpdater updater;

    NoOpClickListener(VersionUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
