package com.lanmevo.emtp.impl.audio;

import android.os.Message;

import com.lanmevo.emtp.service.ShortMsgModel;

final class CountDecreaseTask implements Runnable {
	final DataManager manager;

	private final String address;

	CountDecreaseTask(DataManager main, String addr) {
		this.manager = main;
		this.address = addr;
	}

	@Override
	public final void run() {
		// 把所有的未读变成已读
		int updateCount = manager.store.markMessagesRead(address);

		if (updateCount > 0) {
			// 遍历，减少对应会话的未读数
			for (int i = 0; i < manager.shortMsgs.size(); i++) {
				ShortMsgModel tmp = (ShortMsgModel) manager.shortMsgs.get(i);
				if (tmp.tel.equals(address)) {
					tmp.waitRead -= updateCount;
					if (tmp.waitRead < 0) {
						tmp.waitRead = 0;
					}

					Message msg = manager.handler.obtainMessage(
							MainHandler.CLEARHOLD, 0, 0);
					manager.handler.sendMessage(msg);

					break;
				}
			}
		}
	}
}
