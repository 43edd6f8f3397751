/*
 * Builds the register page: createPage returns a RegisterPage owned by the layout passed in, not
 * by the stored SettingPage.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.comm.ActionBuilder;

final class RegisterBuilder implements ActionBuilder {

	@Override
	public BaseLayout createPage(BaseLayout baseLayout) {
		return new RegisterPage(baseLayout);
	}

	final SettingPage owner;

	RegisterBuilder(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
