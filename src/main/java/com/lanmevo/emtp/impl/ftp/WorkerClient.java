package com.lanmevo.emtp.impl.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPSClient;

final class WorkerClient extends FTPSClient {

	final FtpWorker worker;

	WorkerClient(FtpWorker w) {
		worker = w;
	}

	/**
	 * Stamps the slot around super._connectAction_() so the guard can abort it if it hangs.
	 */
	@Override
	protected final void _connectAction_() throws IOException {
		try {
			worker.manager.guard.stampSlot(worker.index, null);
			super._connectAction_();
		}
		finally {
			worker.manager.guard.clearStamp(worker.index);
		}
	}
}
