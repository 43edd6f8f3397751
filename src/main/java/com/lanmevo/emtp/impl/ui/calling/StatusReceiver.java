/*
 * Turns the app's broadcasts into owner calls. A speed report copies the up, down and fec speed
 * strings and a byte total into owner fields, and a status change calls refreshStatus. The
 * ptt_keydown and ptt_keyup actions call startTalk and stopTalk, and other actions are ignored.
 */
package com.lanmevo.emtp.impl.ui.calling;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class StatusReceiver extends BroadcastReceiver {
	final CallingUi owner;

	StatusReceiver(CallingUi owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("com.lanmevo.emtp.media_speed_report".equals(intent.getAction())) {
			this.owner.upSpeed = intent.getStringExtra("up_speed");
			this.owner.downSpeed = intent.getStringExtra("down_speed");
			this.owner.fecSpeed = intent.getStringExtra("fec_speed");
			// An absent total_size yields 0, and absent string extras yield null.
			this.owner.transferredBytes = intent.getLongExtra("total_size", 0);
		} else if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(intent.getAction())) {
			// 蓝牙耳机厂商事件不做处理
		} else if ("com.lanmevo.emtp.status_changed".equals(intent.getAction())) {
			this.owner.refreshStatus();
		} else if ("com.lanmevo.emtp.ptt_keydown".equals(intent.getAction())) {
			this.owner.startTalk();
		} else if ("com.lanmevo.emtp.ptt_keyup".equals(intent.getAction())) {
			this.owner.stopTalk();
		}
	}
}
