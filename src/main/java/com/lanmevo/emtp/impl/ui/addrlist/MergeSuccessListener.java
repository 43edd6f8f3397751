/*
 * OK handler for GroupDetailPage's merge-success dialog; onClick is empty, so pressing OK only
 * closes the dialog.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

import android.content.DialogInterface;

final class MergeSuccessListener implements DialogInterface.OnClickListener {

	final GroupDetailPage page;

	MergeSuccessListener(GroupDetailPage page) {
		this.page = page;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
