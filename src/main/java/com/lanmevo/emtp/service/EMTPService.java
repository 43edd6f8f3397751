/*
 * Android Service that hosts a single process-wide ServiceImpl and returns it as the IBinder for
 * binding clients. Every change to the static engine happens under the class lock. Unbinding
 * unregisters the client, and destroy stops media, shuts the engine down and kills the process.
 */
package com.lanmevo.emtp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanmevo.emtp.impl.audio.ServiceImpl;

/*
 * 服务
 */
public class EMTPService extends Service {
	
	/**
	 * Static, so a later onCreate in the same process reuses the existing engine.
	 */
	private static ServiceImpl engine;

	// 获得绑定的接口对象
	@Override
	public IBinder onBind(Intent intent) {
		return engine;
	}
	
	// 创建
	@Override
	public void onCreate() {
		super.onCreate();
		synchronized (EMTPService.class) {
			if (null == engine) {
				engine = new ServiceImpl(this);
			}
		}
	}
	
	// 销毁
	@Override
	public void onDestroy() {
		synchronized (EMTPService.class) {
			if (null != engine) {
				engine.stopMedia();
				engine.shutdown();
			}
			engine = null;
		}
		super.onDestroy();
		try {
			// Sleeps two seconds on the main thread after teardown, then kills this process.
			Thread.sleep(2000L);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	// 重复绑定
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}
	
	// 启动处理
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_STICKY asks the system to recreate the service after it is killed, passing a null
		// intent.
		return START_STICKY;
	}
	
	// 解除绑定时清理缓冲
	@Override
	public boolean onUnbind(Intent intent) {
		synchronized (EMTPService.class) {
			if (null != engine) {
				engine.unregisterClient();
			}
		}
		return super.onUnbind(intent);
	}
}
