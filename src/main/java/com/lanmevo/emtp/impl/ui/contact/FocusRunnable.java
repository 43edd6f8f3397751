/*
 * Moves focus to ContactSearchView's list view when this task runs.
 */
package com.lanmevo.emtp.impl.ui.contact;

final class FocusRunnable implements Runnable{
	final ContactSearchView owner;
	FocusRunnable(ContactSearchView o){owner = o;}
	
	public final void run() {
		owner.listView.requestFocus();
	}
}
