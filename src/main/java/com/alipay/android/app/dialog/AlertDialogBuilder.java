/*
 * Collects dialog settings into one DialogParams object, which MessageDialog keeps and reads again
 * when it is created. Each setter fills a field and returns the builder for chaining. So every
 * setter must run before create(), which builds, configures and shows the dialog in one step.
 */
package com.alipay.android.app.dialog;

import android.content.Context;
import android.content.DialogInterface;

public final class AlertDialogBuilder {
	private final DialogParams params = new DialogParams();

	public AlertDialogBuilder(Context context) {
		params.context = context;
	}

	/**
	 * Each call builds and shows a new MessageDialog on the same params. setButton also writes the
	 * button text back into params, together with a Message carrying the click listener.
	 */
	public final MessageDialog create() {
		MessageDialog dialog = new MessageDialog(params);
		if (params.positiveText != null) {
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener, null);
		}
		if (params.negativeText != null) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, params.negativeListener, null);
		}
		// Touching outside the dialog never cancels it, even when cancelable is true. Only the
		// back key can cancel it, and only if params.cancelable allows it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(params.cancelable);
		dialog.setOnCancelListener(params.onCancelListener);
		if (params.onKeyListener != null) {
			dialog.setOnKeyListener(params.onKeyListener);
		}

		dialog.show();
		return dialog;
	}

	/**
	 * 标题
	 * 
	 * @param titleId
	 */
	public final AlertDialogBuilder setTitle(int titleId) {
		params.title = params.context.getText(titleId);
		return this;
	}

	/**
	 * 消息内容
	 * 
	 * @param messageId
	 */
	public final AlertDialogBuilder setMessage(int messageId) {
		params.message = params.context.getText(messageId);
		return this;
	}

	/**
	 * 消息内容
	 * 
	 * @param message
	 */
	public final AlertDialogBuilder setMessage(CharSequence message) {
		params.message = message;
		return this;
	}

	/**
	 * 正按钮动作
	 * 
	 * @param stringId
	 * @param onclicklistener
	 */
	public final AlertDialogBuilder setPositiveButton(int stringId, DialogInterface.OnClickListener onclicklistener) {
		// getString returns plain text, so any styling in the resource is dropped.
		// setNegativeButton uses getText and keeps it.
		params.positiveText = params.context.getString(stringId);
		params.positiveListener = onclicklistener;
		return this;
	}

	/**
	 * 负按钮动作
	 * 
	 * @param stringId
	 * @param onclicklistener
	 */
	public final AlertDialogBuilder setNegativeButton(int stringId, DialogInterface.OnClickListener onclicklistener) {
		params.negativeText = params.context.getText(stringId);
		params.negativeListener = onclicklistener;
		return this;
	}
}
