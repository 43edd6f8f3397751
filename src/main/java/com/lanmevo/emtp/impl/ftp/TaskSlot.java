/*
 * Per-worker state the guard checks; lastActive 0 means nothing is being timed.
 */
package com.lanmevo.emtp.impl.ftp;

import java.io.Closeable;

import org.apache.commons.net.ftp.FTPClient;

final class TaskSlot {
	FTPClient client = null;
	long lastActive = 0;
	volatile boolean idle = true;
	Closeable stream = null;
}
