/*
 * Moves focus to GroupMemberEditor's list; onShow posts it with a delay.
 */
package com.lanmevo.emtp.impl.ui.contact;

final class FocusRequestRunnable implements Runnable{
	final GroupMemberEditor owner;
	FocusRequestRunnable(GroupMemberEditor o){owner = o;}
	
	public final void run() {
		owner.listView.requestFocus();
	}

}
