/*
 * Runs 800 ms after CallLogPage is shown; it focuses the list and, if a client already exists,
 * clears its unread state.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

import com.lanmevo.emtp.impl.bridge.EmtpClient;

final class FocusTask implements Runnable {

	final CallLogPage page;

	FocusTask(CallLogPage page) {
		this.page = page;
	}

	@Override
	public final void run() {
		this.page.listView.requestFocus();

		final EmtpClient client = EmtpClient.getInstance();
		if (client != null) {
			client.clearUnread();
		}
	}
}
