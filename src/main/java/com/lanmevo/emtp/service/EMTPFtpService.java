/*
 * Creates the transfer worker in onCreate, which Android runs before any onBind, and gives each
 * binding a new FtpCommandSender over this service.
 */
package com.lanmevo.emtp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanmevo.emtp.impl.ftp.FtpManager;

/**
 * Runs the voice-message transfers: its binder, FtpCommandSender, queues each one on the
 * FtpManager, which broadcasts com.lanmevo.emtp.ftp_finish when it ends.
 */
public class EMTPFtpService extends Service {
	int taskCounter;
	FtpManager ftpWorker;

	@Override
	public void onCreate() {
		super.onCreate();
		ftpWorker = new FtpManager(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new FtpCommandSender(this);
	}
}
