/*
 * Runnable that scrolls the selected row's action bar into view, or does nothing if no row is
 * selected.
 */
package com.lanmevo.emtp.impl.ui.contact;

final class GroupScrollTask implements Runnable {
	final GroupListPage page;
	GroupScrollTask(GroupListPage page) {
		this.page = page;
	}
	@Override
	public final void run() {
		if (page.selectedHolder != null) {
			page.selectedHolder.scrollIntoView();
		}
	}
}
