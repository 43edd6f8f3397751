package com.lanmevo.emtp.impl.ui.contact;

/**
 * Filters the editor's adapter with the search text as it is when the task runs.
 */
final class SearchRunnable implements Runnable{
	final GroupMemberEditor owner;
	SearchRunnable(GroupMemberEditor o){owner = o;}
	@Override
	public final void run() {
		owner.adapter.applyFilter(owner.searchText);
	}
	
}
