/*
 * Moves keyboard focus to the ring page's list when it runs, after being posted with a delay.
 */
package com.lanmevo.emtp.impl.ui.setting;

final class FocusRequestRunnable implements Runnable {
	final RingFilePage page;
	FocusRequestRunnable(RingFilePage page) {
		this.page = page;
	}
	@Override
	public final void run() {
		page.listView.requestFocus();
	}
}
