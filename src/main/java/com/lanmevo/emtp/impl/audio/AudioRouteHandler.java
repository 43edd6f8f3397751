package com.lanmevo.emtp.impl.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs every route message on the given looper. AudioRouter passes the main looper.
 */
final class AudioRouteHandler extends Handler {

	AudioRouteHandler(AudioRouter router, Looper looper) {
		super(looper);
		this.router = router;
	}

	@Override
	public final void handleMessage(Message message) {
		router.handleRouteMessage(message);
	}

	final AudioRouter router;
}
