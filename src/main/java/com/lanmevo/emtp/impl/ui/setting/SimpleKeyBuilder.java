/*
 * Builds the Bluetooth key page: createPage returns a BluetoothKeyPage whose return target is the
 * layout passed in.
 */
package com.lanmevo.emtp.impl.ui.setting;

import com.lanmevo.emtp.impl.ui.BaseLayout;
import com.lanmevo.emtp.ui.comm.ActionBuilder;

/**
 * 蓝牙按钮选项
 *
 */
final class SimpleKeyBuilder implements ActionBuilder {

	@Override
	public BaseLayout createPage(BaseLayout owner) {
		return new BluetoothKeyPage(owner);
	}

	final SettingPage owner;

	SimpleKeyBuilder(SettingPage settingPage) {
		super();
		owner = settingPage;
	}

}
