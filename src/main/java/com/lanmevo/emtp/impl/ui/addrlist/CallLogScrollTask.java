/*
 * Asks the page's selected row to scroll itself into view.
 */
package com.lanmevo.emtp.impl.ui.addrlist;

/**
 * Second scroll pass for the expanded row. Does nothing while no row has been selected.
 */
final class CallLogScrollTask implements Runnable {

	final CallLogPage page;

	CallLogScrollTask(CallLogPage page) {
		this.page = page;
	}

	@Override
	public final void run() {
		// Read when the task runs, so a row selected or cleared after posting is the one that
		// counts.
		if (this.page.selectedHolder != null) {
			this.page.selectedHolder.scrollIntoView();
		}
	}
}
