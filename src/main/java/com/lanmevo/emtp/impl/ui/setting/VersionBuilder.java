/*
 * Builds the version page: createPage returns a VersionSettingPage owned by the layout passed in.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.comm.ActionBuilder;

final class VersionBuilder implements ActionBuilder {

	@Override
	public BaseLayout createPage(BaseLayout owner) {
		return new VersionSettingPage(owner);
	}

	final SettingPage owner;

	VersionBuilder(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
    
}
