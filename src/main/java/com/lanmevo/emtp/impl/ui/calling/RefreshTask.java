package com.lanmevo.emtp.impl.ui.calling;

/**
 * Runnable that refreshes the owner's time label each time it runs; that reposts it.
 */
final class RefreshTask implements Runnable {
	final CallingUi owner;

	RefreshTask(CallingUi owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.updateTimeLabel(true);
	}
}
