/*
 * Action for the pay settings item: builds a PaySettingPage owned by the StandbyPage singleton
 * rather than the settings page, then switches to it. The owner's context must be an
 * EasyMediaMainActivity, or the cast fails.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.ui.standby.StandbyPage;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;

final class PayRunnable implements Runnable {

	/** 跳转支付页面 */
	@Override
	public void run() {
		StandbyPage standbyPage = StandbyPage.getInstance();
		PaySettingPage paySettingPage = new PaySettingPage(standbyPage);
		((EasyMediaMainActivity) owner.getContext()).switchPage(paySettingPage, -1);
	}

	final SettingPage owner;

	PayRunnable(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
