/*
 * Action for the exit settings item: shows a confirmation dialog with the app title and the exit
 * hint. Its only button is OK, which exits through ExitClickListener. Strings are loaded through
 * the owning SettingPage, which also supplies the dialog's context.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.app.AlertDialog;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.ui.R;

final class ExitRunnable implements Runnable {

	/** 退出程序 */
	@Override
	public void run() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(owner.getContext())
				.setTitle(owner.loadString(R.string.app_dlg_title))
				.setMessage(owner.loadString(R.string.app_exit_dlg_hint))
				.setPositiveButton(owner.loadString(R.string.btn_ok), new ExitClickListener(this));
		UiHelper.showDialog(dlg);
	}

	final SettingPage owner;

	ExitRunnable(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
