/*
 * One thread runs a loop. Under the lock it takes the address, waits while there is none, and
 * builds the socket. Outside the lock it connects and reads keys until the stream ends or fails.
 * Then it closes the socket and waits 10 s, unless a new address or quit woke it first.
 * setDeviceAddress and quit take the same lock, close the current socket to break a blocked
 * connect or read, and notify the thread.
 */
package com.lanmevo.emtp.impl.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.UUID;

/**
 * The link to the simple Bluetooth push-to-talk key at the saved address: a serial-port (RFCOMM)
 * connection, tried again every 10 s while an address is set. Its state goes into the config
 * (bluetoothKeyStatus) and out as com.lanmevo.emtp.bluetooth_ptt_dev.status, int extra "Status" (1
 * connected, 0 not). Each byte the key sends is a key change, non-zero pressed and zero released,
 * broadcast as com.lanmevo.emtp.ptt_keydown / ptt_keyup for the call screen; a press while no call
 * is going on redials the last group call.
 */
final class BluetoothKeyService extends Thread {

	private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String PERMISSION = "com.lanmevo.emtp.permission.broadcast";

	final ServiceImpl owner;
	private String address = "";
	private BluetoothSocket socket;
	private volatile boolean quitting = false;

	BluetoothKeyService(ServiceImpl owner) {
		super("EMTPBluetoothKey");
		this.owner = owner;
	}

	/** mac is the saved key as the settings page keeps it: "name\naddress", or the bare address. */
	final synchronized void setDeviceAddress(String mac) {
		// indexOf gives -1 when there is no newline, so +1 keeps the whole string; "name\naddr"
		// gives "addr".
		address = mac == null ? "" : mac.substring(mac.indexOf('\n') + 1);
		close();
		notifyAll();
	}

	final synchronized void quit() {
		quitting = true;
		close();
		notifyAll();
	}

	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		socket = null;
	}

	private void report(int status) {
		owner.setBluetoothKeyStatus(status);
		Intent intent = new Intent("com.lanmevo.emtp.bluetooth_ptt_dev.status");
		intent.putExtra("Status", status);
		owner.service.sendBroadcast(intent, PERMISSION);
	}

	@Override
	public void run() {
		while (!quitting) {
			String mac;
			BluetoothSocket link = null;
			boolean connected = false;
			try {
				synchronized (this) {
					mac = address;
					if (TextUtils.isEmpty(mac)) {
						wait();
						continue;
					}
					link = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
							.createRfcommSocketToServiceRecord(SERIAL_PORT);
					// Publishing the socket lets close on another thread abort the connect below.
					socket = link;
				}
				// connect and read run without the lock, so setDeviceAddress and quit are never
				// blocked behind them.
				link.connect();
				connected = true;
				report(1);
				InputStream in = link.getInputStream();
				for (int key = in.read(); key >= 0; key = in.read()) {
					if (key != 0) {
						owner.redialLastGroupCall();
					}
					owner.service.sendBroadcast(new Intent(key != 0 ? "com.lanmevo.emtp.ptt_keydown"
							: "com.lanmevo.emtp.ptt_keyup"), PERMISSION);
				}
			} catch (InterruptedException e) {
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (connected) {
				report(0);
			}
			try {
				synchronized (this) {
					// If another thread has swapped or closed the socket, the wait is skipped and
					// the new address is tried at once.
					if (socket == link) {
						close();
						if (!quitting) {
							wait(10000);
						}
					}
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
