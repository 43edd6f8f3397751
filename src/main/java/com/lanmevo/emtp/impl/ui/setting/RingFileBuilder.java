/*
 * Builds the ring file selection page: createPage returns a RingFilePage owned by the layout
 * passed in.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.comm.ActionBuilder;

final class RingFileBuilder implements ActionBuilder {

	

	/** 铃声选择 */
	@Override
	public BaseLayout createPage(final BaseLayout baseLayout) {
		return new RingFilePage(baseLayout);
	}

	final SettingPage owner;

	RingFileBuilder(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
