/*
 * Builds the page for the audio settings item; createPage returns a SystemSettingPage owned by the
 * layout passed in.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.comm.ActionBuilder;

final class AudioBuilder implements ActionBuilder {

	

	/** 音频编辑 */
	@Override
	public BaseLayout createPage(final BaseLayout owner) {
		return new SystemSettingPage(owner);
	}

	final SettingPage owner;

	AudioBuilder(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
