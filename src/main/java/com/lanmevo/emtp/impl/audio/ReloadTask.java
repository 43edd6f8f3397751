package com.lanmevo.emtp.impl.audio;

import com.lanmevo.emtp.service.CallLogRecordModel;
import com.lanmevo.emtp.service.EMTPCallNumberInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;

final class ReloadTask implements Runnable {
	final CallLogObserver observer;

	ReloadTask(CallLogObserver or) {
		this.observer = or;

	}

	@Override
	public final void run() {
		reload(observer.manager);
	}

	// 从系统通话记录导入新的记录并合并到内存
	static void reload(DataManager manager) {

		HashMap allLogsByNumber;
		Lock readLock = manager.lock.writeLock();
		readLock.lock();
		try {
			allLogsByNumber = (HashMap) manager.callLogByKey.clone();
		} finally {
			readLock.unlock();
		}

		ArrayList newRecords = EmtpDatabase.importCallLogs(manager.context,
				allLogsByNumber);

		EMTPCallNumberInfo addCountInfo = new EMTPCallNumberInfo();
		for (int i = newRecords.size() - 1; i >= 0; i--) {
			CallLogRecordModel model = (CallLogRecordModel) newRecords.get(i);
			DataManager.addCount(addCountInfo, model.getCallType(), 1);
		}

		// 修改内存
		Lock writeLock = manager.lock.writeLock();
		writeLock.lock();
		try {

			manager.callLogByKey.putAll(allLogsByNumber);

			manager.callLogs.addAll(newRecords);

			DataManager.addCount(manager.callNumberInfo, 201,
					addCountInfo.incomingCount);

			DataManager.addCount(manager.callNumberInfo, 202,
					addCountInfo.outgoingCount);
			DataManager.addCount(manager.callNumberInfo, 200,
					addCountInfo.missedCount);

			DataManager.addCount(manager.callNumberInfo, 300,
					addCountInfo.offlineMissedCount);

			Collections.sort(manager.callLogs);

		} finally {
			writeLock.unlock();
		}

		// 通知联系人列表更新了
		manager.postUpdate();
	}
}
