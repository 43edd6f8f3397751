package com.lanmevo.emtp.impl.ui.addrlist;

/**
 * Scrolls the current member row's lower area into view. Does nothing while no member row is set.
 */
final class GroupDetailRefreshTask implements Runnable {

	final GroupDetailPage page;

	GroupDetailRefreshTask(GroupDetailPage page) {
		this.page = page;
	}

	public final void run() {
		if (this.page.memberHolder != null) {
			this.page.memberHolder.scrollBottomIntoView();
		}
	}

}
