package com.lanmevo.emtp.impl.ui.calling;

/**
 * Runnable that calls owner.refreshViews each time it runs.
 */
final class RefreshTask implements Runnable {
	final CallingUi owner;

	RefreshTask(CallingUi owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.refreshViews();
	}
}
