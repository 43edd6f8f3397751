/*
 * Builds the account settings page: createPage returns a new AccountSettingPage owned by the
 * layout passed in.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.comm.ActionBuilder;

final class AccountBuilder implements ActionBuilder {

	@Override
	public BaseLayout createPage(final BaseLayout owner) {
		// The parameter named owner shadows the field, so the new page belongs to the given
		// layout, not to the stored SettingPage.
		return new AccountSettingPage(owner);
	}

	final SettingPage owner;

	AccountBuilder(SettingPage settingPage) {
		super();
		owner = settingPage;
	}
}
