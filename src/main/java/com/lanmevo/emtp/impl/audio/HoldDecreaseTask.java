package com.lanmevo.emtp.impl.audio;

import android.os.Message;

import com.lanmevo.emtp.service.ShortMsgModel;

import java.util.concurrent.locks.Lock;

final class HoldDecreaseTask implements Runnable {
	final DataManager manager;

	private final ShortMsgModel item;

	HoldDecreaseTask(DataManager main, ShortMsgModel item) {
		this.manager = main;
		this.item = item;
	}

	@Override
	public final void run() {
		manager.store.updateShortMsg(item);

		// 遍历，减少count
		Lock writeLock = manager.lock.writeLock();
		writeLock.lock();
		try {
			for (int i = 0; i < manager.shortMsgs.size(); i++) {
				ShortMsgModel tmp = (ShortMsgModel) manager.shortMsgs.get(i);
				if (tmp.tel.equals(item.tel)) {
					tmp.waitRead--;
					if (tmp.waitRead < 0) {
						tmp.waitRead = 0;
					}

					// 延迟刷新显示；sendMessage不会等到真正被处理之后再返回
					Message msg = manager.handler.obtainMessage(
							MainHandler.CLEARHOLD, 0, 0);
					manager.handler.sendMessageDelayed(msg, 800);

					break;
				}
			}
		} finally {
			writeLock.unlock();
		}
	}
}
