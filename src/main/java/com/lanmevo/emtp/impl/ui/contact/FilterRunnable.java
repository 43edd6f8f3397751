/*
 * Runs ContactSearchView's adapter filter with the search text current at run time.
 */
package com.lanmevo.emtp.impl.ui.contact;

final class FilterRunnable implements Runnable{
	final ContactSearchView owner;
	FilterRunnable(ContactSearchView o){owner = o;}
	@Override
	public final void run() {
		owner.adapter.applyFilter(owner.searchText);
	}
}
