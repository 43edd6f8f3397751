package com.lanmevo.emtp.impl.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmevo.emtp.service.ShortMsgModel;

final class FtpFinishReceiver extends BroadcastReceiver {

	final DataManager manager;

	FtpFinishReceiver(DataManager data) {
		this.manager = data;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String sAction = intent.getAction();
		if ("com.lanmevo.emtp.ftp_finish".equals(sAction)) {
			int taskId = intent.getIntExtra("taskId", -1);
			int result = intent.getIntExtra("result", -1);
			if (taskId != -1) {
				ShortMsgModel st;

				synchronized (manager.sendingById) {
					st = (ShortMsgModel) manager.sendingById.remove(taskId);
				}

				if (st != null) {
					manager.onFtpResult(st, 3 == result);
				}
			}

		}
	}
}
