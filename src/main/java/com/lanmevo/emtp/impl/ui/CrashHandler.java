/*
 * Installs a process-wide handler for uncaught exceptions that prints and logs each one through
 * UiHelper. The single instance comes from getInstance, and init installs it and records the
 * context and the main thread id.
 */
package com.lanmevo.emtp.impl.ui;

import android.content.Context;
import android.os.Looper;

import com.lanmevo.emtp.impl.des.UiHelper;

import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {
	private static CrashHandler instance;

	private Context context;

	private UncaughtExceptionHandler defaultHandler;
	
	private long mainThreadId;

	private CrashHandler() {

	}

	public static CrashHandler getInstance() {
		synchronized (CrashHandler.class) {
			if (instance == null) {
				instance = new CrashHandler();
			}
		}
		
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		mainThreadId = Looper.getMainLooper().getThread().getId();
	}

	@Override
	public void uncaughtException(Thread th, Throwable ex) {
		
		ex.printStackTrace();
		
		UiHelper.logException("ex.cr",ex, context);
		
		// Threads other than the main one are only logged; that thread ends and the process keeps
		// running.
		if(mainThreadId == th.getId()){
			//killing the application
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

}
