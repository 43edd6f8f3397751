/*
 * Chooses the voice route and reports it to ServiceImpl. currentRoute reads the route back from
 * AudioManager as 0 for speaker, 1 for earpiece and 2 for Bluetooth SCO. The public request
 * methods only post a message to a main-looper handler one second ahead, and each first removes
 * the pending route messages, so a burst of requests collapses into the last one.
 * handleRouteMessage picks the target and applyRoute sets mode, speakerphone and SCO.
 * ScoStateReceiver, registered in the constructor, writes scoState, headsetState and routeState
 * directly.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanmevo.emtp.impl.des.BluetoothHeadsetChecker;

public final class AudioRouter implements
		android.media.AudioManager.OnAudioFocusChangeListener {

	public AudioRouter(Context c, ServiceImpl serviceImpl) {
		context = c;
		listener = serviceImpl;
		audioManager = (AudioManager) context.getSystemService("audio");
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
		intentfilter
				.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
		context.registerReceiver(scoReceiver, intentfilter);
	}

	/**
	 * arg1 1 forces a re-evaluation. arg2 is the preferred route, and -1 keeps the current
	 * routeState.
	 */
	private void scheduleRoute(int i) {
		handler.removeMessages(1001);
		handler.removeMessages(1000);
		handler.removeMessages(1003);
		Message message = handler.obtainMessage(1001, 1, i);
		handler.sendMessageDelayed(message, 1000L);
	}

	private void applyRoute(int newState) {
		// Any nonzero pendingRoute, set through message 1002, blocks every route change until it
		// is 0 again.
		if(pendingRoute != 0) {
			return;
		}
		switch (newState) {
		case 0: 
		{
			disableSco();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			listener.reportAudioRoute(newState);
			break;
		}
		case 1: 
		{
			disableSco();
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			audioManager.setSpeakerphoneOn(false);
			listener.reportAudioRoute(newState);
			break;
		}
		case 2: 
		{
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			try {
				// scoState 1 is SCO connected. Otherwise only startBluetoothSco is requested, and
				// ScoStateReceiver completes the switch to route 2 when the connected broadcast
				// arrives.
				if (scoState == 1) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setBluetoothScoOn(true);
					listener.reportAudioRoute(2);
					routeState = 2;
				} else {
					audioManager.startBluetoothSco();
					routeState = currentRoute();
				}
			} catch (Throwable throwable) {
				throwable.printStackTrace();
			}
			break;
		}
 
		default: 
			break;
		}
	}

	private void disableSco() {
		audioManager.setBluetoothScoOn(false);
	}

	private boolean isBluetoothReady() {
		// Ready means a headset is connected, or SCO is connected (1) or connecting (2).
		return BluetoothHeadsetChecker.isHeadsetConnected(context) || scoState == 1 || scoState == 2;
	}

	final int currentRoute() {
		if (audioManager.isBluetoothScoOn()) {
			return 2;
		} else {
			if (audioManager.isSpeakerphoneOn()) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	public final void handleRouteMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case 1000:
			int j = currentRoute();
			// Example: requestRoute(1, false) while the speaker is on gives j = 0, so the earpiece
			// is applied. With the flag set, the route is applied even when it already matches.
			routeState = message.arg1;
			if (message.arg2 > 0 || routeState != j) {
				applyRoute(routeState);
			}
			break;
		case 1001:
			int i = currentRoute();
			// Without force, a route equal to the live one is left alone. With force, Bluetooth
			// wins when ready; otherwise arg2 is used unless it is -1.
			if (message.arg1 <= 0 && routeState == i) {
				break;
			}
			if (message.arg1 > 0) {
				if (isBluetoothReady()) {
					routeState = 2;
				} else if (message.arg2 != -1) {
					routeState = message.arg2;
				}
			}
			applyRoute(routeState);
			break;
		case 1002:
			if (pendingRoute != message.arg1) {
				pendingRoute = message.arg1;
				applyRoute(routeState);
			}
			break;
		case 1003:
			// Automatic choice: Bluetooth when ready, otherwise speaker.
			routeState = !isBluetoothReady() ? 0 : 2;
			if (routeState != currentRoute()) {
				applyRoute(routeState);
			}
			break;
		}
	}

	public final void requestDefaultRoute() {
		scheduleRoute(0);
	}

	public final void requestRoute(int route, boolean flag) {
		handler.removeMessages(1001);
		handler.removeMessages(1000);
		handler.removeMessages(1003);
		Message message = handler.obtainMessage(1000, route, flag ? 1 : 0);
		handler.sendMessageDelayed(message, 1000L);
	}

	public final void scheduleAutoRoute() {
		handler.removeMessages(1001);
		handler.removeMessages(1000);
		handler.removeMessages(1003);
		handler.sendEmptyMessageDelayed(1003, 1000L);
	}

	public final void cancelRoute() {
		scheduleRoute(-1);
	}

	Context context;
	AudioManager audioManager;
	ServiceImpl listener;
	volatile int routeState = 0;
	private int pendingRoute = 0;
	private Handler handler = new AudioRouteHandler(this, Looper.getMainLooper());
	/**
	 * These are initial values no broadcast has stored yet; isBluetoothReady treats scoState -2 as
	 * not ready.
	 */
	int scoState = -2;
	BroadcastReceiver scoReceiver = new ScoStateReceiver(this);
	int headsetState = -3;

	@Override
	public void onAudioFocusChange(int i) {
	}
}
