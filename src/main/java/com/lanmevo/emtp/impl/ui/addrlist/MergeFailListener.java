/*
 * OK handler for GroupDetailPage's merge-failure dialog; onClick is empty, so pressing OK only
 * closes the dialog.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

import android.content.DialogInterface;

final class MergeFailListener implements DialogInterface.OnClickListener {

	final GroupDetailPage page;

	MergeFailListener(GroupDetailPage page) {
		this.page = page;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
