package com.lanmevo.emtp.impl.audio;

import android.os.Environment;
import android.os.Message;

import com.lanmevo.emtp.service.CallLogRecordModel;
import com.lanmevo.emtp.service.EMTPCallNumberInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;

final class InitTask implements Runnable {
	final DataManager manager;

	InitTask(DataManager main){
		this.manager = main;
	}
	@Override
	public final void run() {
		// 降低本线程的优先级
		Thread.currentThread().setName("EMPDataMgrThread");
		
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// 从数据库装载通话记录
		{
			HashMap allLogsByNumber = new HashMap();
			ArrayList allLogs = manager.store.getCallLogs(allLogsByNumber);

			EMTPCallNumberInfo addCountInfo = new EMTPCallNumberInfo();
			for (int i = allLogs.size() - 1; i >= 0; i--) {
				CallLogRecordModel model = (CallLogRecordModel) allLogs.get(i);

				// 每次加1个
				manager.addCount(addCountInfo, model.getCallType(), 1);
			}

			Lock writeLock = manager.lock.writeLock();
			writeLock.lock();
			try {

				allLogsByNumber.putAll(manager.callLogByKey);
				allLogs.addAll(manager.callLogs);

				manager.callLogByKey = allLogsByNumber;
				manager.callLogs = allLogs;

				manager.addCount(manager.callNumberInfo,
						201, addCountInfo.incomingCount);

				manager.addCount(manager.callNumberInfo,
						202, addCountInfo.outgoingCount);
				manager.addCount(manager.callNumberInfo,
						200, addCountInfo.missedCount);

				manager.addCount(manager.callNumberInfo,
						300, addCountInfo.offlineMissedCount);
			} finally {
				writeLock.unlock();
			}
			manager.postUpdate();

		}

		// 同步一次系统通话记录
		ReloadTask.reload(manager);
		
		// 装载短信
		{
			ArrayList lst = manager.store.getConversations();

			Lock writeLock = manager.lock.writeLock();
			writeLock.lock();
			try {
				manager.shortMsgs = lst;
			} finally {
				writeLock.unlock();
			}
			Message msg = manager.handler.obtainMessage(MainHandler.CLEARHOLD,
					0, 0);
			manager.handler.sendMessage(msg);
		}
		
		
		// 清理彩信收发目录
		File sd = Environment.getExternalStorageDirectory();
		File mmsRecvDir = new File(new File(sd, "lanmevo" ),"mmsRecv" );
		File mmsSendDir = new File(new File(sd, "lanmevo" ),"mmsSend" );
		
		manager.store.deleteUnusedFiles(mmsRecvDir, mmsSendDir);
	}
}
