package com.lanmevo.emtp.impl.audio;

import com.lanmevo.emtp.service.ShortMsgModel;

final class RetryByIdTask implements Runnable {
	final DataManager manager;

	private final ShortMsgModel item;
	private final int id;

	RetryByIdTask(DataManager main, ShortMsgModel item, int id) {
		this.manager = main;
		this.item = item;
		this.id = id;
	}

	@Override
	public final void run() {

		if (!manager.trySend(item, false)) {
			// 仍然不能发送，标记为失败
			item.msgStatus = 3;

			manager.pendingMsgs.remove(id);

			manager.publishShortMsg(item);
		}
	}

}
