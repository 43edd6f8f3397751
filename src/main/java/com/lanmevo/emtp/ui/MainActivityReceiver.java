/*
 * Handles the three broadcasts the main activity registers in startInit: login results, dial
 * failures and new versions. It writes the activity's status directly and delays dialogs by one
 * second through UiHelper, using task objects that reach the activity through its activity field.
 */
package com.lanmevo.emtp.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.ui.standby.StandbyPage;

final class MainActivityReceiver extends BroadcastReceiver {
	final EasyMediaMainActivity activity;

	MainActivityReceiver(EasyMediaMainActivity easyMediaMainActivity) {
		activity = easyMediaMainActivity;
	}

	@Override
	public final void onReceive(Context context, Intent in) {
		if ("com.lanmevo.emtp.login_result".equals(in.getAction())) {
			activity.status = activity.emtpService.getStatus();
			// Removing before posting collapses a burst of login results into one statusChecker
			// run, one second after the last result.
			UiHelper.removeCallbacks(activity.statusChecker);
			UiHelper.postDelayed(activity.statusChecker, 1000);
		} else if ("com.lanmevo.emtp.dail_fail_resean".equals(in.getAction())) {
			int reason = in.getIntExtra("resean", 0);
			// A missing reason extra reads as 0 and is ignored.
			if (reason == 0)
				return;
			String peerTel = in.getStringExtra("PeerTel");

			// Reason 3 with an all-digit peer number offers to send an SMS to that number. Reason
			// 3 with an empty or non-numeric number gets the generic dialog instead.
			if (reason == 3 && !TextUtils.isEmpty(peerTel) && TextUtils.isDigitsOnly(peerTel)) {
				Runnable task = new NumberErrorDialogTask(this, peerTel);
				UiHelper.postDelayed(task, 1000);
			} else {
				UiHelper.postDelayed(new DailFailDialogTask(this, reason), 1000);
			}
		} else if ("com.lanmevo.emtp.new_version".equals(in.getAction())) {
			StandbyPage standby = StandbyPage.obtain(activity);
			// The update prompt appears only while the standby page is current, and only when both
			// the version and the URL are present.
			if (activity.currentPage != standby) {
				return;
			}
			String version = in.getStringExtra("version");
			final String versionUrl = in.getStringExtra("versionUrl");

			if (TextUtils.isEmpty(versionUrl) || TextUtils.isEmpty(version)) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setTitle(activity.getString(R.string.setting_version_title))
					.setMessage(String.format(activity.getString(R.string.setting_version_update_tip), version))
					.setPositiveButton(activity.getString(R.string.btn_ok), new DialogActionListener(this,version,versionUrl))
					.setNegativeButton(activity.getString(R.string.btn_cancel), null);

			UiHelper.showDialog(builder);
		}
	}
}
