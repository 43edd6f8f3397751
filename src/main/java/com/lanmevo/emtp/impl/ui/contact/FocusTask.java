/*
 * Runnable that gives focus to an adder page's member list.
 */
package com.lanmevo.emtp.impl.ui.contact;

final class FocusTask implements Runnable {
	
	final GroupMemberAdder editor;
	
	FocusTask(GroupMemberAdder editor) {
		this.editor = editor;
	}
	
	@Override
	public final void run() {
		editor.memberListView.requestFocus();
	}
}
