package com.lanmevo.emtp.impl.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanmevo.emtp.impl.des.NetworkUtil;

final class ScoStateReceiver extends BroadcastReceiver {

	ScoStateReceiver(AudioRouter router) {
		super();
		this.router = router;
	}

	/**
	 * Runs on the main thread, the same thread as the route handler.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("android.media.ACTION_SCO_AUDIO_STATE_UPDATED")) {
			// SCO states: 1 connected, 2 connecting, 0 disconnected, -1 error. -1 is also used
			// when the extra is missing.
			router.scoState = intent.getIntExtra(
					"android.media.extra.SCO_AUDIO_STATE", -1);
			final Context context1 = router.context;
			String s = (new StringBuilder("sco changed to status = "))
					.append(router.scoState).append(" isScoOn=")
					.append(router.audioManager.isBluetoothScoOn()).toString();
			NetworkUtil.clearLog();
			// Completes a Bluetooth switch started by startBluetoothSco in applyRoute.
			if (router.scoState == 1) {
				router.audioManager.setBluetoothScoOn(true);
				router.audioManager.setSpeakerphoneOn(false);
				router.listener.reportAudioRoute(2);
				router.routeState = 2;
				final Context context2 = router.context;
				NetworkUtil.clearLog();
			} else if (router.scoState == 2) {
				final Context context2 = router.context;
				NetworkUtil.clearLog();
				router.listener.reportAudioRoute(router.currentRoute());
			} else if (router.scoState == 0) {
				final Context context2 = router.context;
				NetworkUtil.clearLog();
				router.audioManager.setBluetoothScoOn(false);
				router.listener.reportAudioRoute(router.currentRoute());
			} else if (router.scoState == -1) {
				final Context context2 = router.context;
				NetworkUtil.clearLog();
				// On error, SCO is both turned off and stopped, and the route actually in effect
				// is reported.
				router.audioManager.setBluetoothScoOn(false);
				router.audioManager.stopBluetoothSco();
				router.listener.reportAudioRoute(router.currentRoute());
			}
		} else if (action
				.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
			int intExtra = intent.getIntExtra(
					"android.bluetooth.profile.extra.STATE", -1);
			final Context context1 = router.context;
			String s = (new StringBuilder("BluetoothHeadset state  = "))
					.append(intExtra).append(" oldState =")
					.append(router.headsetState).toString();
			NetworkUtil.clearLog();
			// Only a real change re-evaluates routing. cancelRoute re-checks after 1 s and prefers
			// Bluetooth when ready.
			if (router.headsetState != intExtra) {
				router.headsetState = intExtra;
				router.cancelRoute();
			}
		}
	}

	final AudioRouter router;
}
