/*
 * Bridges the content observer to DataManager. onChange does no work on the handler's thread and
 * leaves the merge to a ReloadTask, which gets this observer and reaches the manager through it.
 */
package com.lanmevo.emtp.impl.audio;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches the phone's call log and, on every change, queues a reload that merges it into the
 * manager's call log on the manager's executor.
 */
final class CallLogObserver extends ContentObserver {

	final DataManager manager;

	CallLogObserver(DataManager manager, Handler handler) {
		super(handler);
		this.manager = manager;
	}

	@Override
	public void onChange(boolean selfChange) {
		manager.executor.submit(new ReloadTask(this));
	}
}
