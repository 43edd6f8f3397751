package com.lanmevo.emtp.impl.ui.contact;

/**
 * Registered through ContactManager.addRefreshable. Each implementer decides when to reload its
 * data.
 */
public interface Refreshable {
	public void refresh();
}
