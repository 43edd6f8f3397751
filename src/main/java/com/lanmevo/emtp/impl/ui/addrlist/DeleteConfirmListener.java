package com.lanmevo.emtp.impl.ui.addrlist;

import android.content.DialogInterface;

import com.lanmevo.emtp.impl.bridge.EmtpClient;

/**
 * On OK, hands this row's record to the client's sendCallLog. The row itself is not changed here.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final CallLogItemHolder holder;

	DeleteConfirmListener(CallLogItemHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		EmtpClient.getOrCreate(this.holder.page.getContext()).sendCallLog(
				this.holder.record);
	}
}
