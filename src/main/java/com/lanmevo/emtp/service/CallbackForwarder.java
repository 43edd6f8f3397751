/*
 * Passes each event callback, with its type, three numeric and three text parameters, unchanged to
 * the ReportListener given at construction, and returns that listener's onEvent result.
 */
package com.lanmevo.emtp.service;

import com.lanmevo.emtp.impl.audio.ReportListener;

public final class CallbackForwarder {
	
	private ReportListener callback;
	
	public CallbackForwarder(ReportListener callback) {
		this.callback = callback;
	}

	/**
	 * 事件回调，转发给监听器（注意线程安全性）
	 */
	public final int onEmtpCallback(int type, long param1, long param2, 
			long param3, String param4, String param5, String param6) {
		return callback.onEvent(type, param1, param2, param3, param4, param5, param6);
	}
}
