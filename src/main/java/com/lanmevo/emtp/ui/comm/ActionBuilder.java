package com.lanmevo.emtp.ui.comm;

import com.lanmevo.emtp.impl.ui.BaseLayout;

/**
 * Builds the page a SettingItem opens when clicked; owner is the page the new one returns to.
 */
public interface ActionBuilder {
	BaseLayout createPage(BaseLayout owner);
}
