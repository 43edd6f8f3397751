/*
 * Runs a LooperListener on its own Looper thread. onStart is called before the handler exists,
 * onTick repeats through a self-rescheduling message, and onStop runs after the loop quits.
 * startAndWait blocks until run publishes the handler. stopLooper posts the quit message and waits
 * up to five seconds.
 */
package com.lanmevo.emtp.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 消息循环线程，默认20毫秒一次心跳。
 */
public final class LooperThread extends Thread implements Handler.Callback {

	private Looper looper; // 循环
	private Handler handler; // 回调
	private LooperListener listener; // 监听器

	/**
	 * 指定心跳监听器。
	 * 
	 * @param listener
	 */
	public LooperThread(LooperListener listener) {
		this.listener = listener;
	}

	/** 启动并等待初始化完成 */
	public final void startAndWait() {
		this.start();
		try {
			// Waits in 100 ms slices because run's notifyAll may fire before this thread starts
			// waiting. An interrupt ends the loop, possibly with handler still null.
			while (handler == null) {
				synchronized (this) {
					wait(100);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止循环。
	 */
	public final synchronized void stopLooper() {
		if (null != handler) {
			handler.sendEmptyMessage(2100);
		}
		try {
			this.join(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 2100: {
			// quit drops pending messages, including the next tick, which ends the tick chain.
			looper.quit();
		}
			break;
		case 2200: {
			listener.onTick();
			// Rescheduling after onTick makes the period 20 ms plus the time the tick itself
			// takes.
			handler.sendEmptyMessageDelayed(2200, 20);
		}
			break;
		}
		return true;
	}

	@Override
	public final void run() {
		Looper.prepare();
		listener.onStart();
		synchronized (this) {
			this.looper = Looper.myLooper();
			this.handler = new Handler(looper, this);
			this.notifyAll();
		}
		// 启动心跳
		this.handler.sendEmptyMessageDelayed(2200, 1);
		// 循环
		Looper.loop();
		listener.onStop();
	}
}
