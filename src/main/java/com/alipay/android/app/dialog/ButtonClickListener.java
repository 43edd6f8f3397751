/*
 * Handles clicks on the dialog's buttons. A button with no Message tag just dismisses the dialog.
 * Otherwise a copy of its Message is sent, then a second message is posted to the dialog's
 * handler.
 */
package com.alipay.android.app.dialog;

import android.os.Message;
import android.view.View;

/**
 * 对话框点击监听
 * 
 */
final class ButtonClickListener implements View.OnClickListener {
	final MessageDialog dialog;

	ButtonClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		// 处理按钮事件
		Message message = (Message) view.getTag();
		if (message == null) {
			dialog.dismiss();
		} else {
			// 按钮事件
			message = Message.obtain(message);
			// Sending a copy leaves the tagged Message intact, so the same button can send it
			// again on a later click.
			if (message != null) {
				message.sendToTarget();
			}
			
			// Uses what 1 with the dialog as obj, on the handler created in MessageDialog's
			// constructor.
			message = dialog.handler.obtainMessage(1, dialog.dialogInterface);
			message.sendToTarget();
		}
	}
}
