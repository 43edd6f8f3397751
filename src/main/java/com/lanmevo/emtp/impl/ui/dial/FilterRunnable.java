/*
 * Delayed task that applies the dial pad's latest filterText to its contact adapter; any failure
 * is printed and logged under "ex.cr" and does not escape the handler.
 */
package com.lanmevo.emtp.impl.ui.dial;

import com.lanmevo.emtp.impl.des.UiHelper;

final class FilterRunnable implements Runnable {

    final DialPadPage dialPad;

    FilterRunnable(final DialPadPage dialPad) {
        this.dialPad = dialPad;
    }

    @Override
    public final void run() {
        try {
            this.dialPad.adapter.applyFilter(this.dialPad.filterText);
        }
        catch (final Throwable t) {
            t.printStackTrace();
            UiHelper.logException("ex.cr", t, this.dialPad.getContext());
        }
    }
}
