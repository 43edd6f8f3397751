package com.lanmevo.emtp.impl.bridge;

/**
 * Receives the unread total (missed calls plus unread messages) whenever it changes.
 */
public interface UnreadCountListener {

	/**
	 * Called when the unread total changes.
	 */
	void onUnreadCountChanged(int count);
}
