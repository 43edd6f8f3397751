/*
 * Wraps one PowerManager wake lock, made with the given level flags and tag, in synchronized
 * acquire and release calls that check isHeld first.
 */
package com.lanmevo.emtp.impl.des;

import android.content.Context;
import android.os.PowerManager;

/**
 * A wake lock that is not counted: acquire while held does nothing more, and release only releases
 * a held lock.
 */
public final class WakeLockHolder {
	private final PowerManager.WakeLock lock;

	public WakeLockHolder(Context context, String tag, int levelAndFlags) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		lock = pm.newWakeLock(levelAndFlags, tag);
		// Not counted, so one release undoes any number of acquires.
		lock.setReferenceCounted(false);
	}

	/**
	 * No timeout is given, so the lock stays held until release.
	 */
	public synchronized void acquire() {
		if (!lock.isHeld()) {
			lock.acquire();
		}
	}

	public synchronized void release() {
		if (lock.isHeld()) {
			lock.release();
		}
	}
}
