package com.lanmevo.emtp.impl.ui.contact;

/**
 * Registered through ContactManager.addListener. Each implementer decides when to reload its
 * data.
 */
public interface Refreshable {
	public void refresh();
}
