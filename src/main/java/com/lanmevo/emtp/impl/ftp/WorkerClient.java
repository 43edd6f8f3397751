package com.lanmevo.emtp.impl.ftp;

final class WorkerClient extends b.a.a.a.a.i {

	final FtpWorker worker;

	WorkerClient(FtpWorker w) {
		worker = w;
	}

	/**
	 * Stamps the slot around super.a() so the guard can abort it if it hangs.
	 */
	@Override
	protected final void a() {
		try {
			worker.manager.guard.occupySlot(worker.index, null);
			super.a();
		}
		finally {
			worker.manager.guard.freeSlot(worker.index);
		}
	}
}
