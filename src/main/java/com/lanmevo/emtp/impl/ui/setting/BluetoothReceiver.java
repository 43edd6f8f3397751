/*
 * Feeds broadcasts to a BluetoothKeyPage. Each discovered device is added to the page's list as
 * "name\naddress" and the list is redrawn. Each key status broadcast stores its Status extra in
 * the shared config and refreshes the page title.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BluetoothReceiver extends BroadcastReceiver {

	final BluetoothKeyPage owner;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 当搜索到其中一个蓝牙设备时, 会收到广播
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			// 获取蓝牙设备信息
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			// A device with no name gives "\naddress", which addDevice treats as having an empty
			// name.
			String deviceName = device.getName() == null ? "" : device.getName();
			String deviceNameAndAddress =new StringBuilder(deviceName).append("\n").append(device.getAddress()).toString();
			// 蓝牙设备信息添加到列表中
			owner.addDevice(deviceNameAndAddress);
			// Redraws even when addDevice skipped the device because its address was already
			// named.
			owner.adapter.notifyDataSetChanged();
		} else if ("com.lanmevo.emtp.bluetooth_ptt_dev.status".equals(action)) {
			// 广播, 蓝牙配对状态发生变化
			int status = intent.getIntExtra("Status", 0);
			// A missing Status extra reads as 0, which refreshTitle shows as disconnected.
			owner.config.bluetoothKeyStatus = status;
			owner.refreshTitle();

		}
	}
	
	BluetoothReceiver(BluetoothKeyPage bluetoothKeyPage) {
		super();
		owner = bluetoothKeyPage;
	}

}
