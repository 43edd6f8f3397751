/*
 * Wraps each resource constant the dialog code needs in a static getter, so that code reaches its
 * style, layout, view ids and processing string only through this class. No getter computes
 * anything: each one returns one constant.
 */
package com.alipay.android.app.dialog;

import com.lanmevo.emtp.ui.R;

/**
 * The resource ids the dialog library uses, from the app's resources; each getter names its
 * resource.
 */
public final class DialogResources {
	/**
	 * The constructor is private and no factory exists, so the class is never instantiated and
	 * only its static getters are used.
	 */
	private DialogResources() {
	}

	public static int getStyle_alert_dialog() {
		return R.style.alert_dialog;
	}

	public static int getLayout_alert_dialog() {
		return R.layout.alert_dialog;
	}

	public static int getId_left_button() {
		return R.id.left_button;
	}

	public static int getId_right_button() {
		return R.id.right_button;
	}

	public static int getId_dialog_split_v() {
		return R.id.dialog_split_v;
	}

	public static int getId_dialog_title() {
		return R.id.dialog_title;
	}

	public static int getId_dialog_message() {
		return R.id.dialog_message;
	}

	public static int getId_dialog_divider() {
		return R.id.dialog_divider;
	}

	public static int getId_dialog_content_view() {
		return R.id.dialog_content_view;
	}

	public static int getId_dialog_button_group() {
		return R.id.dialog_button_group;
	}

	public static int getString_processing() {
		return R.string.processing;
	}
}
