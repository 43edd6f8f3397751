package com.lanmevo.emtp.impl.ui.setting;

import android.content.Context;

import com.lanmevo.emtp.impl.bridge.EmtpClient;

final class SaveBluetoothThread extends Thread {

	final BluetoothKeyPage owner;
	private final Context context;
	@Override
	public void run() {
		// Reads simpleBlueKeyAddr when the thread runs, not when it was created. The value is
		// empty when no device is selected.
		EmtpClient.getOrCreate(context).setBlueKeyAddr(owner.config.simpleBlueKeyAddr);
	}

	SaveBluetoothThread(BluetoothKeyPage bluetoothKeyPage,
			Context context) {
		super();
		owner = bluetoothKeyPage;
		this.context = context;
	}
}
