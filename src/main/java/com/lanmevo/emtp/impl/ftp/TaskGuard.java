/*
 * Watchdog shared by all workers. A worker stamps its slot before a blocking step and clears the
 * stamp afterwards. One guard thread holds a partial wake lock and wakes every 30 seconds or when
 * notified. For any busy slot stamped more than 61 seconds ago, it closes the stream and
 * disconnects the client so the blocked call fails. It stops once every slot is idle.
 */
package com.lanmevo.emtp.impl.ftp;

import android.content.Context;
import android.os.PowerManager;

import com.lanmevo.emtp.impl.des.WakeLockHolder;

import java.io.Closeable;
import java.io.IOException;

public final class TaskGuard implements Runnable {
	private Context context;
	TaskSlot[] slots = null;
	Thread guardThread = null;
	Object lock = new Object();
	private WakeLockHolder wakeLock = null;

	private boolean allIdle() {
		synchronized (lock) {
			for (TaskSlot s : slots) {
				if (!s.idle) return false;
			}
			return true;
		}
	}

	/**
	 * When the last busy slot goes idle, guardThread is cleared under lock so the next worker
	 * starts a new guard; the caller then joins the old thread, so the wake lock is released
	 * before this returns.
	 */
	public final void releaseSlot(int index) {
		Thread t = null;
		synchronized (lock) {
			slots[index].idle = true;
			if (allIdle()) {
				t = guardThread;
				guardThread = null;
			}
		}
		//wake the guard thread
		synchronized (this) {
			notifyAll();
		}
		//called from FtpWorker's thread
		if (t != null) {//wait for guard thread to exit
			try {
				t.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public final void stampSlot(int index, Closeable stream) {
		synchronized (lock) {
			slots[index].lastActive = System.currentTimeMillis();
			slots[index].stream = stream;
		}
	}

	public final void clearStamp(int index) {
		synchronized (lock) {
			slots[index].lastActive = 0L;
			slots[index].stream = null;
		}
	}

	public TaskGuard(Context ctx, int workerCount) {
		slots = new TaskSlot[workerCount];
		for (int i = 0; i < workerCount; i++) {
			slots[i] = new TaskSlot();
		}
		context = ctx;
		wakeLock = new WakeLockHolder(ctx, "FtpTaskWakeLock", PowerManager.PARTIAL_WAKE_LOCK);
	}

	public final void run() {
		try {
			wakeLock.acquire();
			while (!allIdle()) {
				synchronized (this) {
					try {
						wait(30000L);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				long now = System.currentTimeMillis();
				synchronized (lock) {
					for (TaskSlot s : slots) {
						//abort operations stuck for too long
						if (!s.idle && s.lastActive > 0L && now - s.lastActive > (60000 + 1000)) {
							if (s.stream != null) {
								try {
									s.stream.close();
								}
								catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (s.client != null) {
								try {
									s.client.disconnect();
								}
								catch (IOException e) {
									e.printStackTrace();
								}
							}
							s.stream = null;
							s.lastActive = 0L;
						}
					}
				}
			}
		}
		finally {
			wakeLock.release();
		}
	}
}
