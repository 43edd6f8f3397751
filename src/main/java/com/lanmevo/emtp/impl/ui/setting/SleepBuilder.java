/*
 * Builds the standby selection page: createPage returns a SleepSettingPage owned by the layout
 * passed in.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.comm.ActionBuilder;

final class SleepBuilder implements ActionBuilder {

	/** 待机选择 */
	@Override
	public BaseLayout createPage(BaseLayout baseLayout) {
		return new SleepSettingPage(baseLayout);
	}

	final SettingPage owner;

	SleepBuilder(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
