package com.lanmevo.emtp.impl.audio;

import android.os.Message;

import com.lanmevo.emtp.service.ShortMsgModel;

import java.util.concurrent.locks.Lock;

final class SaveShortMsgTask implements Runnable {
	final DataManager manager;

	private final ShortMsgModel item;

	SaveShortMsgTask(DataManager main, ShortMsgModel item) {
		this.manager = main;
		this.item = item;
	}

	@Override
	public final void run() {
		// 修改内存中的会话列表
		Lock writeLock = manager.lock.writeLock();
		writeLock.lock();
		try {
			if (item.msgType == 0
					&& item.tel.equals(manager.selfNumber)) {
				// 本机号码的消息不计未读
				item.waitRead = 0;
			}

			boolean newConversation = true;
			for (int i = 0; i < manager.shortMsgs.size(); i++) {
				ShortMsgModel tmp = (ShortMsgModel) manager.shortMsgs.get(i);
				if (tmp.tel.equals(item.tel)) {
					// 移到最前
					manager.shortMsgs.remove(i);
					manager.shortMsgs.add(0, tmp);

					newConversation = false;

					// 就改这些属性
					tmp.boxType = item.boxType;
					tmp.ftpPath = item.ftpPath;
					tmp.localFile = item.localFile;
					tmp.msgContext = item.msgContext;
					tmp.msgTime = item.msgTime;
					tmp.msgLocalTime = item.msgLocalTime;
					tmp.msgType = item.msgType;

					tmp.waitRead += item.waitRead;
					// 找到了一次，且只能找到一次
					break;
				}
			}

			// 新会话加到最前
			if (newConversation) {
				try {
					manager.shortMsgs.add(0, (ShortMsgModel) item.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}

		} finally {
			writeLock.unlock();
		}

		manager.store.insertShortMsg(item);
		Message msg = manager.handler.obtainMessage(MainHandler.CLEARHOLD,
				0, 0);

		manager.handler.sendMessage(msg);

		// 通知收到新的短信
		msg = manager.handler.obtainMessage(MainHandler.NEWMESSAGE,
				item);

		manager.handler.sendMessage(msg);
	}
}
