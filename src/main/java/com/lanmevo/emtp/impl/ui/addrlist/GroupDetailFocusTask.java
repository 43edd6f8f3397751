/*
 * Runs 800 ms after GroupDetailPage is shown and moves focus to the members list.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

final class GroupDetailFocusTask implements Runnable {

	final GroupDetailPage page;

	GroupDetailFocusTask(GroupDetailPage page) {
		this.page = page;
	}

	@Override
	public final void run() {
		this.page.membersList.requestFocus();
	}
}
