package com.lanmevo.emtp.impl.audio;

import com.lanmevo.emtp.service.ShortMsgModel;

final class RetryTask implements Runnable {
	final DataManager manager;

	private final ShortMsgModel item;

	RetryTask(DataManager main, ShortMsgModel item) {
		this.manager = main;
		this.item = item;
	}

	@Override
	public final void run() {

		if (!manager.trySend(item, false)) {
			// 仍然不能发送，标记为失败
			item.msgStatus = 3;
			item.rowId = System.currentTimeMillis();

			manager.pendingMsgs.remove(item.sendFlag);

			manager.publishShortMsg(item);
		}
	}
}
