/*
 * Handles the SCO audio-state and Bluetooth headset-connection broadcasts that AudioRouter
 * registers for, writing that router's fields directly. SCO connected (1) turns SCO on, turns
 * speaker off and reports route 2. Connecting (2) only reports the live route. Disconnected (0)
 * and error (-1) turn SCO off and report the live route, and the error case also stops SCO. A
 * headset state that differs from the stored one triggers a forced re-evaluation through
 * cancelRoute.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;


final class ScoStateReceiver extends BroadcastReceiver {

	ScoStateReceiver(AudioRouter router) {
		super();
		this.router = router;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("android.media.ACTION_SCO_AUDIO_STATE_UPDATED")) {
			// -1 is also the value used when the extra is missing, so such an intent takes the
			// error branch.
			router.scoState = intent.getIntExtra(
					"android.media.extra.SCO_AUDIO_STATE", -1);
			if (router.scoState == 1) {
				router.audioManager.setBluetoothScoOn(true);
				router.audioManager.setSpeakerphoneOn(false);
				router.listener.reportAudioRoute(2);
				router.routeState = 2;
			} else if (router.scoState == 2) {
				router.listener.reportAudioRoute(router.currentRoute());
			} else if (router.scoState == 0) {
				router.audioManager.setBluetoothScoOn(false);
				router.listener.reportAudioRoute(router.currentRoute());
			} else if (router.scoState == -1) {
				router.audioManager.setBluetoothScoOn(false);
				router.audioManager.stopBluetoothSco();
				router.listener.reportAudioRoute(router.currentRoute());
			}
		} else if (action
				.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
			int intExtra = intent.getIntExtra(
					"android.bluetooth.profile.extra.STATE", -1);
			// A repeated broadcast with the same headset state is ignored.
			if (router.headsetState != intExtra) {
				router.headsetState = intExtra;
				router.cancelRoute();
			}
		}
	}

	final AudioRouter router;
}
