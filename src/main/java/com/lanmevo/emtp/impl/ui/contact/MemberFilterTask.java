/*
 * Runnable that applies the adder page's current search text to its member list filter.
 */
package com.lanmevo.emtp.impl.ui.contact;

final class MemberFilterTask implements Runnable {
	
	final GroupMemberAdder editor;
	
	MemberFilterTask(GroupMemberAdder editor) {
		this.editor = editor;
	}
	
	@Override
	public final void run() {
		editor.memberAdapter.applyFilter(editor.searchText);
	}
}
