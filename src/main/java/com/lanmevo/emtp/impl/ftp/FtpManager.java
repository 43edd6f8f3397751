/*
 * Keeps a bounded queue of FTP tasks that a fixed pool of workers shares, and broadcasts each
 * task's outcome to the app. enqueue adds a task and starts or wakes workers, and workers take
 * tasks through dequeue. A worker that exits calls scheduleDispatch so tasks left in the queue get
 * picked up. Every queue access holds lock.
 */
package com.lanmevo.emtp.impl.ftp;

import android.content.Context;
import android.content.Intent;

import com.lanmevo.emtp.impl.des.UiHelper;

import java.util.ArrayList;

public final class FtpManager {
	private Context context;
	private FtpWorker[] workers;
	static int workerCount = 2;
	private ArrayList queue = new ArrayList();
	Object lock = new Object();
	TaskGuard guard = null;

	public FtpManager(Context context) {
		this.context = context.getApplicationContext();
		this.guard = new TaskGuard(this.context, workerCount);
		this.workers = new FtpWorker[workerCount];
		for (int i = 0; i < workerCount; i++) {
			this.workers[i] = new FtpWorker(this, i);
		}
	}

	final void startWorkers() {//called by enqueue or DispatchTask
		int tCount = pendingCount();
		// Starts one worker per pending task, up to the pool size; with one task queued, only
		// worker 0 is started or interrupted.
		for (int i = 0; i < Math.min(tCount, workerCount); i++) {
			this.workers[i].start();
		}
	}

	private int pendingCount() {
		synchronized (lock) {
			return queue.size();
		}
	}

	public final void scheduleDispatch() {
		UiHelper.postDelayed(
			new DispatchTask(this), 1000);
	}

	public final boolean enqueue(FtpTask task) {
		if (task.localPath != null && task.url != null) {
			synchronized (lock) {
				if (!this.queue.contains(task)) {
					try {
						this.queue.add(task);
						// Caps the queue at 200 by dropping the oldest task; the duplicate check
						// above uses FtpTask identity.
						if (queue.size() > 200) {
							this.queue.remove(0);
						}
					}
					catch (Throwable e) {
						e.printStackTrace();
					}
					startWorkers();
					return true;
				}
			}
		}
		return false;
	}

	final FtpTask dequeue() {
		synchronized (lock) {
			if (queue.size() > 0) {
				return (FtpTask) queue.remove(0);
			}
		}
		return null;
	}

	public final void broadcastResult(FtpTask task) {
		Intent intent = new Intent("com.lanmevo.emtp.ftp_finish");
		intent.putExtra("taskId", task.taskId);
		intent.putExtra("result", task.status);
		this.context.sendBroadcast(intent, "com.lanmevo.emtp.permission.broadcast");
	}
}
