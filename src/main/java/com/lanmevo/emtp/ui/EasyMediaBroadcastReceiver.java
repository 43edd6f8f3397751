/*
 * Wakes the client core on phone-ring, keep-alive and app broadcasts, and for three of the app
 * actions schedules an activity launch one second later. Each branch calls EmtpClient.getOrCreate
 * first, so the client exists before any screen opens.
 */
package com.lanmevo.emtp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.UiHelper;

public class EasyMediaBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			String ringState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_RINGING.equals(ringState)) {
				EmtpClient.getOrCreate(context);
			}
		} else if ("com.lanmevo.emtp.open_main_activity".equals(intent.getAction())) {
			EmtpClient.getOrCreate(context);
			
			// The launch runs after onReceive has returned, so the task holds the application
			// context rather than the receiver's.
			context = context.getApplicationContext();
			UiHelper.postDelayed(new MainActivityStarter(this,context), 1000);
			
		}  else if ("com.lanmevo.emtp.open_calling_activity".equals(intent.getAction())) {
			EmtpClient.getOrCreate(context);
			
			context = context.getApplicationContext();
			UiHelper.postDelayed(new CallingActivityStarter(this,context), 1000);
			
		}  else if ("com.lanmevo.emtp.status_changed".equals(intent.getAction())) {
			int stauts = intent.getExtras().getInt("status", 0);
			// Only statuses 1 to 4 open the calling screen; a missing extra reads as 0 and is
			// ignored.
			if (stauts == 1 || stauts == 2 || stauts == 3 || stauts == 4) {
				EmtpClient.getOrCreate(context);
				context = context.getApplicationContext();
				UiHelper.postDelayed(new StatusChangedStarter(this,context), 1000);
			}
		}  else if ("com.lanmevo.emtp.service.keep".equals(intent.getAction())) {
			EmtpClient.getOrCreate(context);
		}
	}
	
}
