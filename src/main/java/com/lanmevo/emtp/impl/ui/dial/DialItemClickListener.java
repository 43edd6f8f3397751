/*
 * Handles taps on dial-list rows: if the tapped view has a tag, its text is copied into the dial
 * pad's number field and passed to the delayed filter.
 */
package com.lanmevo.emtp.impl.ui.dial;

import android.view.View;
import android.widget.AdapterView;

final class DialItemClickListener implements AdapterView.OnItemClickListener {

    final DialPadPage dialPad;

    DialItemClickListener(final DialPadPage dialPad) {
        this.dialPad = dialPad;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position,
            final long id) {
        final Object tag = view.getTag();
        if (tag != null) {
            this.dialPad.telInput.setText(tag.toString());
            this.dialPad.setFilterText(tag.toString());
        }
    }
}
