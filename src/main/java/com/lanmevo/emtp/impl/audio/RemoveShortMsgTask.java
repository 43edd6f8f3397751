package com.lanmevo.emtp.impl.audio;

import android.os.Message;

import com.lanmevo.emtp.service.ShortMsgModel;

import java.util.concurrent.locks.Lock;

final class RemoveShortMsgTask implements Runnable {
	final DataManager manager;

	private final ShortMsgModel item;

	RemoveShortMsgTask(DataManager main, ShortMsgModel item) {
		this.manager = main;
		this.item = item;
	}

	@Override
	public final void run() {

		manager.store.deleteShortMsgs(item.tel);

		Lock writeLock = manager.lock.writeLock();
		writeLock.lock();
		try {
			manager.shortMsgs.remove(item);
			Message msg = manager.handler.obtainMessage(MainHandler.CLEARHOLD,
					0, 0);

			manager.handler.sendMessage(msg);
		} finally {
			writeLock.unlock();
		}

	}

}
