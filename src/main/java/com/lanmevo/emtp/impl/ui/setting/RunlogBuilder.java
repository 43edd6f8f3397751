/*
 * Builds the run log page; createPage's owner parameter shadows the field, so the new
 * RunLogSetting belongs to the layout passed in.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.comm.ActionBuilder;

final class RunlogBuilder implements ActionBuilder {

	

	/** 运行日志编辑 */
	@Override
	public BaseLayout createPage(final BaseLayout owner) {
		return new RunLogSetting(owner);
	}

	final SettingPage owner;

	RunlogBuilder(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
