/*
 * Handles two broadcasts for RegisterPage. A register_result broadcast maps its result code to a
 * message, closes the progress dialog, re-enables OK and shows an alert. An incoming SMS whose
 * body equals the page's pendingCode stores pendingAddress in the config slot of the selected IMEI
 * and starts registration. It then aborts the SMS broadcast and stops the polling thread.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lanmevo.emtp.impl.audio.NativeBridge;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.ui.R;

/**
 * 广播接口，接收注册返回结果
 * 
 * 
 */
final class RegisterResultReceiver extends BroadcastReceiver {
	final RegisterPage page;

	RegisterResultReceiver(RegisterPage page) {
		this.page = page;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("com.lanmevo.emtp.register_result".equals(intent.getAction())) {
			String dialogMessage;
			// A missing result extra reads as -1 and shows the system-error message.
			int registerResult = intent.getIntExtra("result", -1);
			switch (registerResult) {
			case 0:
				// An activationMode of 1 selects a different success text; every other mode uses
				// the normal one.
				if (page.config.activationMode == 1) {
					dialogMessage = page.loadString(R.string.setting_register_result_succ);
				} else {
					dialogMessage = page.loadString(R.string.setting_register_result_succ_normal);
				}
				break;
			case 404:
				dialogMessage = page.loadString(R.string.setting_register_result_tel_Existed);
				break;
			case 409:
				dialogMessage = page.loadString(R.string.setting_register_result_auth_fail);
				break;
			default:
				dialogMessage = page.loadString(R.string.setting_register_result_sys_err);
				break;
			}
			page.dismissProgress();
			page.findViewById(R.id.func_setting_ok_btn).setEnabled(true);
			AlertDialog.Builder ad = new AlertDialog.Builder(page.getContext()).setTitle(page.loadString(R.string.app_dlg_title))
					.setMessage(dialogMessage).setPositiveButton(page.loadString(R.string.btn_ok), null);
			UiHelper.showDialog(ad);
		} else if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			StringBuilder body = new StringBuilder();// 短信内容
			StringBuilder number = new StringBuilder();// 短信发送方的号码

			Bundle bundle = intent.getExtras();// 获得短信报文传过来的对象
			if (bundle != null) {
				// A multi-part message arrives as several PDUs; their bodies and sender addresses
				// are joined in order before the comparison.
				Object[] array = (Object[]) bundle.get("pdus");
				SmsMessage[] msg = new SmsMessage[array.length];
				for (int i = 0; i < array.length; i++) {
					msg[i] = SmsMessage.createFromPdu((byte[]) array[i]);// 根据每个报文创建一个SmsMessage对象
				}
				for (SmsMessage curmsg : msg) {
					body.append(curmsg.getDisplayMessageBody());
					number.append(curmsg.getDisplayOriginatingAddress());
				}

				String phoneNumber = number.toString();
				String message = body.toString();
				if (phoneNumber.contains("+86")) {
					phoneNumber = phoneNumber.substring(3);
				}
				// The comparison needs an exact match of the whole joined body; the number saved
				// is pendingAddress, the one the code was sent to.
				if (message.equals(page.pendingCode)) {
					if (page.selectedImei.equalsIgnoreCase(page.config.imei1)) {
						page.config.tel1 = page.pendingAddress;
					} else if (page.selectedImei.equalsIgnoreCase(page.config.imei2)) {
						page.config.tel2 = page.pendingAddress;
					}
					EmtpClient.getOrCreate(page.getContext()).register(page.selectedImei, page.pendingAddress,
							NativeBridge.cleanNumber(page.nickEdit.getText().toString()));
					// Only the matching verification text is aborted, so other SMS still reach
					// lower-priority receivers.
					this.abortBroadcast();
					if (page.checkThread != null) {
						page.checkThread.interrupt();
						page.checkThread = null;
					}
				}
			}
		}
	}
}
