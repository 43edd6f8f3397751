/*
 * Debounces typing on the adder page. Each change saves the search text and reschedules searchTask
 * 500 ms later, so filtering runs only after typing pauses that long.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	
	final GroupMemberAdder editor;
	
	SearchTextWatcher(GroupMemberAdder editor) {
		this.editor = editor;
	}

	@Override
	public final void afterTextChanged(Editable text) {
		editor.searchText = editor.searchEdit.getText().toString();
			// Cancelling first keeps at most one search pending.
			editor.handler.removeCallbacks(editor.searchTask);
			editor.handler.postDelayed(editor.searchTask, 500);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
