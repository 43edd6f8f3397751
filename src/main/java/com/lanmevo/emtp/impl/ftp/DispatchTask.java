/*
 * Runnable that, holding the manager's lock, starts workers for whatever tasks are queued.
 */
package com.lanmevo.emtp.impl.ftp;

final class DispatchTask implements Runnable {
	final FtpManager manager;

	DispatchTask(FtpManager m) {
		manager = m;
	}

	public final void run() {
		synchronized (manager.lock) {
			manager.startWorkers();
		}
	}
}
