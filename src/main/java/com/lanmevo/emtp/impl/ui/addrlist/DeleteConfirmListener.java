package com.lanmevo.emtp.impl.ui.addrlist;

import android.content.DialogInterface;

import com.lanmevo.emtp.impl.bridge.EmtpClient;

/**
 * On OK, has the client delete this row's record (deleteCallLog). The row itself is not changed here.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final CallLogItemHolder holder;

	DeleteConfirmListener(CallLogItemHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		EmtpClient.getOrCreate(this.holder.page.getContext()).deleteCallLog(
				this.holder.record);
	}
}
