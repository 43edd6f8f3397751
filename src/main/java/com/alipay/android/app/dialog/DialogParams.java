/*
 * Holds one dialog's options as package-visible fields with no logic of their own. Every field
 * except cancelable starts as null until the builder sets it, so code reading a field has to treat
 * null as not set.
 */
package com.alipay.android.app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;

/**
 * Options of one MessageDialog, filled by AlertDialogBuilder and kept by the dialog by reference.
 */
public final class DialogParams {
	Context context;
	CharSequence title;
	CharSequence message;
	Drawable icon;
	View contentView;
	CharSequence positiveText;
	CharSequence negativeText;
	DialogInterface.OnClickListener positiveListener;
	DialogInterface.OnClickListener negativeListener;
	Message positiveMessage;
	Message negativeMessage;
	// The builder has no setter for it: back cancels, as for any dialog.
	boolean cancelable = true;
	DialogInterface.OnCancelListener onCancelListener;
	DialogInterface.OnKeyListener onKeyListener;
}
