/*
 * Background thread that waits two seconds, then asks ActivityManager to stop the app's package
 * (restartPackage on API 7 and below, killBackgroundProcesses above), then kills its own process.
 */
package com.lanmevo.emtp.impl.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public final class RestartAppThread extends Thread{
	private Context appContext;
	public RestartAppThread(Context ctx){
		// Keeps only the application context, so the thread holds no activity.
		appContext = ctx.getApplicationContext();
	}
	
	@Override
	public final void run(){
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = appContext.getPackageName();
		if (Build.VERSION.SDK_INT <= 7) {
			am.restartPackage(packageName);
		} else {
			am.killBackgroundProcesses(packageName);
		}
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
