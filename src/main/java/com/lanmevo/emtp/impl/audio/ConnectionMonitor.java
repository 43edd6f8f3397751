/*
 * Built with its ServiceImpl, it starts a trace and registers for connectivity at once, and
 * shutdown must undo both. The idle timer is this Runnable posted to the main handler; touch
 * removes it and posts it again, so at most one is pending. Logins call refreshNetworkState, which
 * stores the current network so that onReceive can ignore broadcasts that report no change.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;

/**
 * The service's heartbeat. It logs in again when a network comes up that the last login did not go
 * out on, and when the re-register period (idle threshold, event 23) passes without a login or a
 * touch, except inside the sleep window (minutes of the day from begin to end, across midnight when
 * begin is later than end). It owns the run-trace recorder: one trace per service run, finished
 * with the last thing that happened to the connection.
 */
final class ConnectionMonitor extends BroadcastReceiver implements Runnable {

	final ServiceImpl owner;
	final RunningTraceRecorder reporter;
	/** The network the last login went out on; "" when unknown, as after a call. */
	volatile String state = "";
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int idleThreshold = 120 * 1000;
	private boolean sleepEnabled = false;
	private int sleepBegin = 0;
	private int sleepEnd = 0;

	ConnectionMonitor(ServiceImpl owner) {
		this.owner = owner;
		context = owner.service.getApplicationContext();
		reporter = new RunningTraceRecorder(context);
		reporter.startTrace();
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private String currentNetwork() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A network is named by "type " plus its type number, so a new connected network of the
		// same type counts as no change.
		return info != null && info.isConnected() ? "type " + info.getType() : "";
	}

	/** Notes the network of the login just answered, and starts the idle period again. */
	final void refreshNetworkState() {
		state = currentNetwork();
		touch();
	}

	final synchronized void touch() {
		handler.removeCallbacks(this);
		// The delay is read under the lock, so a new threshold takes effect on the very next post.
		handler.postDelayed(this, idleThreshold);
	}

	/**
	 * The run log's timers: the timed wake-up and the network keep-alive (ms), which is the idle
	 * period until the server sends another (event 23). The current trace records both.
	 */
	final void setTimers(int wakeTimer, int keepAliveMs) {
		reporter.setTimers(wakeTimer, keepAliveMs);
		setIdleThreshold(keepAliveMs);
	}

	final synchronized void setIdleThreshold(int ms) {
		idleThreshold = ms;
		touch();
	}

	final synchronized void setSleepWindow(boolean enable, int beginMinute, int endMinute) {
		sleepEnabled = enable;
		sleepBegin = beginMinute;
		sleepEnd = endMinute;
	}

	private synchronized boolean inSleepWindow() {
		if (!sleepEnabled) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// Example: begin 1380 and end 360 cross midnight, so 23:30 (1410) and 05:00 (300) are
		// inside and 12:00 (720) is not. A begin equal to the end gives an empty window.
		return sleepBegin <= sleepEnd ? minute >= sleepBegin && minute < sleepEnd
				: minute >= sleepBegin || minute < sleepEnd;
	}

	/** The idle period has passed. */
	@Override
	public void run() {
		if (!inSleepWindow()) {
			owner.relogin();
		}
		// The timer is posted again even when the login was skipped, so the check repeats every
		// period.
		touch();
	}

	/** A network change: the trace records it; a network that comes up logs in again outside the sleep window. */
	@Override
	public void onReceive(Context c, Intent intent) {
		String network = currentNetwork();
		// Broadcasts repeat for the same network, and comparing with state drops them. A login has
		// already set state to its own network.
		if (network.equals(state)) {
			return;
		}
		state = network;
		// An empty name means no connected network; that case records one event and never logs in.
		if (network.length() == 0) {
			reporter.recordEvent("网络断开");
		} else {
			reporter.recordEvent("网络恢复");
			if (!inSleepWindow()) {
				owner.relogin();
			}
		}
	}

	final void shutdown() {
		handler.removeCallbacks(this);
		context.unregisterReceiver(this);
		// The reporter is unregistered here as a receiver too, and the last event closes the
		// trace.
		context.unregisterReceiver(reporter);
		reporter.recordEvent("服务退出");
	}
}
