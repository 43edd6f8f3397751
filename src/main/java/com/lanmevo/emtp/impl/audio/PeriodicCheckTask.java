package com.lanmevo.emtp.impl.audio;

import com.lanmevo.emtp.service.ShortMsgModel;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;

final class PeriodicCheckTask implements Runnable{
	final DataManager manager;
	
	PeriodicCheckTask(DataManager main){
		this.manager = main;
	}

	@Override
	public final void run() {
		synchronized (manager.pendingMsgs) {
			Set keys = manager.pendingMsgs.keySet();
			long nowMills = System.currentTimeMillis();
			boolean remove;

			Integer key;
			ShortMsgModel am;
			// 移除超时或不再等待的对象，并标记为失败
			for (Iterator iter = keys.iterator(); iter.hasNext();) {
				key = (Integer) iter.next();
				am = (ShortMsgModel) manager.pendingMsgs.get(key);
				if (am != null) {

					remove = false;

					if (am.msgStatus == 1) {
						// 超过三分钟
						if (Math.abs(nowMills - am.rowId) >= 180 * 1000) {
							remove = true;
						}

					} else if (am.msgStatus == 5) {
						// 超过三分钟
						if (Math.abs(nowMills - am.rowId) >= 180 * 1000) {
							remove = true;
						}
					} else {
						remove = true;
					}

					if (remove) {
						iter.remove();

						am.msgStatus = 3;

						manager.publishShortMsg(am);
					}
				}
			}
		}
		
		manager.executor.schedule(this, 60, TimeUnit.SECONDS);
	}
}
