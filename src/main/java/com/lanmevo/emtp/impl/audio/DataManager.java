package com.lanmevo.emtp.impl.audio;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.service.CallLogRecordModel;
import com.lanmevo.emtp.service.EMTPCallNumberInfo;
import com.lanmevo.emtp.service.ShortMsgModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/*
 * 负责数据的同步
 */
public class DataManager {

	ScheduledExecutorService executor = Executors
			.newSingleThreadScheduledExecutor();

	private boolean destroyed = false;

	HashMap callLogByKey = new HashMap();
	ArrayList callLogs = new ArrayList();

	ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	EMTPCallNumberInfo callNumberInfo = new EMTPCallNumberInfo();

	private int missedCount = 0;
	private int unreadCount = 0;
	ArrayList shortMsgs = new ArrayList();
	final Handler handler = new MainHandler(this, Looper.getMainLooper());

	ContentObserver callLogObserver;

	ServiceImpl host;

	Context context;

	HashMap pendingMsgs = new HashMap();

	private HashMap pathByAddress = new HashMap();

	EmtpDatabase store;

	private FtpServiceConnector fileSaver;

	private BroadcastReceiver ftpFinishReceiver;

	HashMap sendingById = new HashMap();

	String selfNumber = "";

	DataManager(ServiceImpl service) {
		ftpFinishReceiver = new FtpFinishReceiver(this);

		callLogObserver = new CallLogObserver(this, new Handler());

		this.host = service;
		context = service.service.getApplicationContext();

		store = new EmtpDatabase(context);

		fileSaver = new FtpServiceConnector(context);

		ContentResolver resolver = context.getContentResolver();
		resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true,
				callLogObserver);

		IntentFilter filter = new IntentFilter("com.lanmevo.emtp.ftp_finish");
		context.registerReceiver(ftpFinishReceiver, filter);

		executor.submit(new InitTask(this));

		executor.schedule(new PeriodicCheckTask(this), 60, TimeUnit.SECONDS);
	}

	private CallLogRecordModel trimCallLogs(ArrayList callLogsRef) {
		// 记录超过上限时从尾部删除，返回最后删除的一条
		CallLogRecordModel removeRecord = null;
		if (callLogsRef.size() > 300) {
			for (int i = callLogsRef.size() - 1; i >= 300; i--) {
				// 超过了数字，删除掉
				removeRecord = (CallLogRecordModel) callLogsRef.remove(i);

				subtractCount(callNumberInfo, removeRecord.getCallType());

			}
		}
		return removeRecord;
	}

	static void onCallEvent(DataManager manager, int infoType, String tel,
			String id, long mills, int simSlotId) {
		Lock writeLock = manager.lock.writeLock();
		writeLock.lock();
		CallLogRecordModel record;
		try {
			// 以"号码:类型"作为记录的键
			record = (CallLogRecordModel) manager.callLogByKey.get(tel + ":"
					+ infoType);
			if (record == null) {
				record = new CallLogRecordModel(tel, id, infoType);
				if (infoType == 300) {
					record.setTimeAndSlot(mills, simSlotId);
				} else {
					record.setTime(mills);
				}
				manager.callLogByKey.put(tel + ":" + infoType, record);
				manager.callLogs.add(0, record);
				addCount(manager.callNumberInfo, record.getCallType(), 1);
				manager.trimCallLogs(manager.callLogs);
			} else {
				if (infoType == 300) {
					record.setTimeAndSlot(mills, simSlotId);
				} else {
					record.setTime(mills);
				}
				// 已有的记录移到最前
				manager.callLogs.remove(record);
				manager.callLogs.add(0, record);
				if (!TextUtils.isEmpty(id)) {
					record.setMemberNumbers(id);
				}
			}
		} finally {
			writeLock.unlock();
		}
		manager.postUpdate();
		if (!record.isSystemLog()) {
			manager.store.saveCallLog(record.getCallType(), record.getNumber(),
					record.getMemberNumbers(), record.getTime(), record.getCount(),
					record.getSimSlotId());
		}
	}

	static void addCount(EMTPCallNumberInfo info, int callType, int count) {
		// 按记录类型累加对应的计数
		switch (callType) {
		case 200:
			info.missedCount += count;
			break;
		case 201:
			info.incomingCount += count;
			break;
		case 202:
			info.outgoingCount += count;
			break;
		case 300:
			info.offlineMissedCount += count;
			break;
		}

	}

	static void subtractCount(EMTPCallNumberInfo info, int callType) {
		// 按记录类型减少对应的计数，不小于0
		switch (callType) {
		case 200:
			if (info.missedCount > 0) {
				info.missedCount--;
			}
			break;
		case 201:
			if (info.incomingCount > 0) {
				info.incomingCount--;
			}
			break;
		case 202:
			if (info.outgoingCount > 0) {
				info.outgoingCount--;
			}
			break;
		case 300:
			if (info.offlineMissedCount > 0) {
				info.offlineMissedCount--;
			}
			break;
		}
	}

	public final int getUnreadTotal() {
		int count;
		Lock readLock = lock.readLock();
		readLock.lock();
		try {
			count = this.missedCount + this.unreadCount;
		} finally {
			readLock.unlock();
		}
		return count;
	}

	void postUpdate() {
		Message msg = handler.obtainMessage(MainHandler.DBSTATUS, 0, 0);
		handler.sendMessage(msg);
	}

	public final ArrayList getCallLogsCopy() {

		Lock readLock = lock.readLock();
		readLock.lock();
		try {

			return (ArrayList) callLogs.clone();
		} finally {
			readLock.unlock();
		}
	}

	public final List getSyncTels() {

		return store.getSyncTels();
	}

	public final void saveSyncTel(String tel, String nick) {

		executor.submit(new SaveBindingTask(this, tel, nick));
	}

	public final void incrementUnread(boolean missCall) {
		Lock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			this.unreadCount++;
		} finally {
			writeLock.unlock();
		}

		if (missCall) {
			postUpdate();
		}
	}

	public final void removeCallLog(CallLogRecordModel rec) {

		executor.submit(new CallLogRemoveTask(this, rec));
	}

	public final void clearUnread() {

		// 清除所有未读计数
		boolean needRefresh = false;
		Lock writeLock = lock.writeLock();
		writeLock.lock();
		try {
			if (this.missedCount > 0 || this.unreadCount > 0) {
				needRefresh = true;
			}
			this.missedCount = 0;
			this.unreadCount = 0;
		} finally {
			writeLock.unlock();
		}
		if (needRefresh) {
			// 刷新状态栏
			this.host.refreshStatus();
		}
	}

	public final ArrayList getShortMsgs(String tel) {

		if (store == null) {
			return new ArrayList();
		}
		return store.getShortMsgs(tel);
	}

	public final ArrayList getCallLogsByType(int type) {
		Lock readLock = lock.readLock();
		readLock.lock();
		try {

			ArrayList logs = (ArrayList) callLogs.clone();
			for (int i = logs.size() - 1; i >= 0; i--) {
				CallLogRecordModel r = (CallLogRecordModel) logs.get(i);
				if (r.getCallType() != type) {
					logs.remove(i);
				}
			}
			return logs;
		} finally {
			readLock.unlock();
		}

	}

	public final ArrayList getShortMsgsCopy() {
		Lock readLock = lock.readLock();
		readLock.lock();
		try {

			return (ArrayList) shortMsgs.clone();
		} finally {
			readLock.unlock();
		}
	}

	public final void saveShortMsg(ShortMsgModel model) {

		executor.submit(new SaveShortMsgTask(this, model));
	}

	public final void removeShortMsg(ShortMsgModel model) {

		executor.submit(new RemoveShortMsgTask(this, model));
	}

	public final void decreaseHoldByAddress(String tel) {

		executor.submit(new CountDecreaseTask(this, tel));
	}

	public final void clearHoldCount(ShortMsgModel item) {

		if (item.waitRead > 0) {
			item.waitRead = 0;
			executor.submit(new HoldDecreaseTask(this, item));
		}
	}

	public final void putPendingMsg(int nSendFlag, ShortMsgModel model) {
		synchronized (this.pendingMsgs) {
			model.rowId = System.currentTimeMillis();
			this.pendingMsgs.put(nSendFlag, model);
		}
	}

	public final void setShortMsgStatus(int nResult, int lSendFlag) {

		synchronized (pendingMsgs) {

			ShortMsgModel item = (ShortMsgModel) pendingMsgs.get(lSendFlag);
			if (item != null) {

				if (nResult == 0) {
					// 发送成功
					item.msgStatus = 6;
				} else if (nResult == 401) {
					item.msgStatus = 4;
				} else {
					// 发送失败
					item.msgStatus = 3;
				}

				pendingMsgs.remove(lSendFlag);

				this.publishShortMsg(item);

			}
		}
	}

	public final void onUploadDir(int nResult, int lSendFlag,
			String ftpAccessPath) {

		synchronized (pendingMsgs) {

			// 不管成功还是失败，把文件名都改掉
			ShortMsgModel item = (ShortMsgModel) pendingMsgs.get(lSendFlag);
			if (item != null) {

				File f = new File(item.localFile);
				item.ftpPath = ftpAccessPath + f.getName();

				this.publishShortMsg(item);

				if (nResult == 0) {

					// 记录该号码对应的上传目录
					pathByAddress.put(item.tel, ftpAccessPath);

					item.msgStatus = 1;
					// 现在，文件名也存入了，直接调用发送
					if (!trySend(item, false)) {
						// 如果不能发送，一秒钟之后，再尝试发送一次
						UiHelper.postDelayed(new RetryByIdTask(this, item,
								lSendFlag), 1000);
					}
				} else {
					if (nResult == 401) {
						item.msgStatus = 4;
					} else {
						// 发送失败
						item.msgStatus = 3;
					}

					pendingMsgs.remove(lSendFlag);

					this.publishShortMsg(item);

				}
			}
		}
	}

	public final void addCallLog(int infoType, String tel, String id,
			long mills, int simSlotId) {
		executor.submit(new CallEventTask(this, infoType, tel, id, mills,
				simSlotId));
	}

	public final void resendFromPath(ShortMsgModel item) {

		// 对于已经上传上去的，则直接重新请求发送就行了
		synchronized (pendingMsgs) {
			String ftpPath = (String) pathByAddress.get(item.tel);
			if (!TextUtils.isEmpty(ftpPath)) {
				File f = new File(item.localFile);
				ftpPath = ftpPath + f.getName();
				item.ftpPath = ftpPath;

				item.msgStatus = 1;

				if (!trySend(item, false)) {
					// 一秒钟之后再尝试发送一次
					UiHelper.postDelayed(new RetryTask(this, item), 1000);
				}
			} else {
				// 没有该号码的上传目录，重新请求
				NativeBridge.requestUploadDir(item.sendFlag, item.tel);
			}
		}
	}

	final void publishShortMsg(ShortMsgModel item) {

		Message msg = handler.obtainMessage(MainHandler.MMSSTATUS, item);
		handler.sendMessage(msg);

		// 短信也需要保存在数据库中
		this.executor.submit(new ShortMsgTask(this, item));
	}

	public final void onFtpResult(ShortMsgModel model, boolean success) {

		if (model.boxType == 0 && success) {
			model.msgStatus = 5;

			synchronized (pendingMsgs) {
				model.rowId = System.currentTimeMillis();
				this.pendingMsgs.put(model.sendFlag, model);
			}
			NativeBridge.sendTextPacket(model.msgType, model.sendFlag,
					model.tel, model.ftpPath, model.msgTimeLen);
		} else {
			if (success) {
				model.msgStatus = 6;
			} else {
				model.msgStatus = 3;
			}

			// 都是最终状态，不再等待
			synchronized (pendingMsgs) {
				this.pendingMsgs.remove(model.sendFlag);
			}

			this.publishShortMsg(model);
		}
	}

	public final boolean trySend(ShortMsgModel msg, boolean checkPending) {
		if (checkPending && msg.boxType == 0) {
			synchronized (pendingMsgs) {
				if (pendingMsgs.containsKey(msg.sendFlag)) {
					// 已经在等待，不需要再发送
					return true;
				}
			}
		}

		int sendingResId = fileSaver.ftpCommand(msg.boxType == 0, msg.ftpPath,
				msg.localFile);

		if (sendingResId == -1) {
			// 这时没有可用的FTP
			return false;
		}
		if (checkPending && msg.boxType == 0) {
			synchronized (pendingMsgs) {
				msg.rowId = System.currentTimeMillis();

				this.pendingMsgs.put(msg.sendFlag, msg);
			}
		}

		synchronized (sendingById) {
			sendingById.put(sendingResId, msg);
		}
		return true;
	}

	public final void destroy() {
		synchronized (DataManager.class) {
			if (!destroyed) {
				destroyed = true;

				fileSaver.stop();

				if (executor != null) {
					executor.shutdown();
					executor = null;
				}

				try {
					ContentResolver resolver = context.getContentResolver();
					resolver.unregisterContentObserver(callLogObserver);
					context.unregisterReceiver(ftpFinishReceiver);
				} catch (Throwable e) {
					e.printStackTrace();
				}

				store.close();
			}
		}
	}
}
