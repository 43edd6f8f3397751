package com.lanmevo.emtp.impl.ftp;

import java.io.Closeable;

/**
 * Per-worker state that the guard thread reads under TaskGuard.lock.
 */
final class TaskSlot {
	b.a.a.a.a.b_2 client = null;
	/**
	 * 0 means no timed step is running.
	 */
	long lastActive = 0;
	volatile boolean idle = true;
	Closeable stream = null;
}
