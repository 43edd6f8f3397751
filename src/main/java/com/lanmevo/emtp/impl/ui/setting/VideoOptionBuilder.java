/*
 * Builds the video options page: createPage returns a VideoSettingPage owned by the layout passed
 * in, the same page type VideoBuilder creates.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.comm.ActionBuilder;

final class VideoOptionBuilder implements ActionBuilder {

	/** 显示视频列表 */
	@Override
	public BaseLayout createPage(BaseLayout baseLayout) {
		return new VideoSettingPage(baseLayout);
	}

	final SettingPage owner;

	VideoOptionBuilder(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
