/*
 * When run, asks the GroupDetailPage's current memberHolder, read at that moment, to scroll its
 * bottom area into view.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

/**
 * Scrolls the current member row's lower area into view. Does nothing while no member row is set.
 */
final class GroupDetailScrollTask implements Runnable {

	final GroupDetailPage page;

	GroupDetailScrollTask(GroupDetailPage page) {
		this.page = page;
	}

	public final void run() {
		if (this.page.memberHolder != null) {
			this.page.memberHolder.scrollBottomIntoView();
		}
	}

}
