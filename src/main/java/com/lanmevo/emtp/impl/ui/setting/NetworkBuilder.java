/*
 * Builds the network card page: createPage returns a NetworkSettingPage owned by the layout passed
 * in.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.comm.ActionBuilder;

final class NetworkBuilder implements ActionBuilder {

	/** 网卡选择 */
	@Override
	public BaseLayout createPage(BaseLayout baseLayout) {
		return new NetworkSettingPage(baseLayout);
	}

	final SettingPage owner;

	NetworkBuilder(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
