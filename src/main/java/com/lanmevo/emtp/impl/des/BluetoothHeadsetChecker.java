/*
 * Reports a connected headset only when a default adapter exists, is switched on and has its
 * headset profile connected; a SecurityException, as thrown without the Bluetooth permission,
 * counts as not connected.
 */
package com.lanmevo.emtp.impl.des;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Tells whether a Bluetooth headset is connected, for routing call audio to it.
 */
public final class BluetoothHeadsetChecker {
	private BluetoothHeadsetChecker() {
	}

	public static boolean isHeadsetConnected(Context context) {
		try {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			return adapter != null && adapter.isEnabled()
					&& adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
		} catch (SecurityException e) {
			return false;
		}
	}
}
