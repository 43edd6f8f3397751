/*
 * Builds the video list page: createPage returns a VideoSettingPage owned by the layout passed in.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.comm.ActionBuilder;

final class VideoBuilder implements ActionBuilder {

	

	/** 显示视频列表 */
	@Override
	public BaseLayout createPage(BaseLayout baseLayout) {
		return new VideoSettingPage(baseLayout);
	}

	final SettingPage owner;

	VideoBuilder(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
