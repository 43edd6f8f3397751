/*
 * Receives the payment-result broadcast for the payment setting page, turns its integer result
 * code into a message and shows that message in an alert. On success it refreshes the page's
 * status and expiry field from the client. In every handled case it closes the progress dialog and
 * re-enables the OK button.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.ui.R;

import java.util.Date;

/**
 * 广播接口，接收支付结果
 * 
 * 
 */
final class PayResultReceiver extends BroadcastReceiver {
	final PaySettingPage page;
	
	PayResultReceiver(PaySettingPage page) {
		this.page = page;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("com.lanmevo.emtp.pay_result".equals(intent.getAction())) {
			// A missing result extra reads as -1, which falls to the default branch and shows the
			// system-error message.
			int paymentResult = intent.getIntExtra("result", -1);
			String desc = intent.getStringExtra("desc");

			switch (paymentResult) {
			case 0:

				long expiry = intent.getIntExtra("expiry", -1);

				if (expiry > 0) {
					page.expiryTimeEdit.setText(page.dateFormat.format(new Date(expiry * 1000)));
				}

				// The status is re-read from the client, and the expiry field is filled from that
				// status; a non-positive expiryTime shows the unknown text instead of a date.
				page.status = EmtpClient.getOrCreate(page.getContext()).getStatus();
				page.expiryTimeEdit.setText(page.status.expiryTime > 0 ? page.dateFormat.format(new Date(page.status.expiryTime)) : "未知");
				desc = page.loadString(R.string.setting_pay_result_succ);
				break;
			case 401: // 手机号不存在
				desc = page.loadString(R.string.setting_pay_result_tel_noExisted);
				break;
			case 403: // 密码错误
				desc = page.loadString(R.string.setting_pay_result_tel_wrongpwd);
				break;
			case 409: // 验证失败
				desc = page.loadString(R.string.setting_pay_result_auth_fail);
				break;
			case 414: // 支付失败，没有描述时用默认提示
				// Code 414 keeps any description sent with the broadcast and uses the default
				// failure text only when that description is empty.
				if (TextUtils.isEmpty(desc)) {
					desc = page.loadString(R.string.setting_pay_result_alipay_fail);
				}
				break;
			case 416:
				desc = page.loadString(R.string.setting_pay_result_expiry_enough);
				break;
			default:
				desc = page.loadString(R.string.setting_pay_result_sys_err);
				break;
			}
			page.dismissProgress();
			// The page disabled OK when payment started, so it is enabled again here whatever the
			// outcome.
			page.findViewById(R.id.func_setting_ok_btn).setEnabled(true);
			AlertDialog.Builder ad = new AlertDialog.Builder(page.getContext()).setTitle(page.loadString(R.string.app_dlg_title))
					.setMessage(desc).setPositiveButton(page.loadString(R.string.btn_ok), null);
			UiHelper.showDialog(ad);
		}
	}
}
