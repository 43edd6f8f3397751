package com.lanmevo.emtp.impl.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanmevo.emtp.service.ShortMsgModel;

final class MainHandler extends Handler {
	final static int DBSTATUS = 2000;
	final static int CLEARHOLD = 2001;
	final static int NEWMESSAGE = 2002;
	final static int MMSSTATUS = 2003;

	final DataManager manager;

	MainHandler(DataManager data, Looper looper) {
		super(looper);
		this.manager = data;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			case DBSTATUS: {
				// 数据有变化，通知未读总数并刷新状态栏
				int newCount = manager.getUnreadTotal();
				manager.host.sendCallMessage(800, newCount, "", "", "");
				manager.host.refreshStatus();
				break;
			}
			case CLEARHOLD: {
				manager.host.sendCallMessage(801, 0, "", "", "");
				break;
			}
			case NEWMESSAGE:
				manager.host.notifyMessage((ShortMsgModel) msg.obj);
				break;
			case MMSSTATUS: {
				ShortMsgModel data = (ShortMsgModel) msg.obj;
				manager.host.notifyMessageStatus(data);
				break;
			}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
