/*
 * Debounces ContactSearchView's search box: each edit stores the text and reschedules the filter
 * 500 ms later.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.text.Editable;
import android.text.TextWatcher;

final class FilterTextWatcher implements TextWatcher{
	final ContactSearchView owner;
	FilterTextWatcher(ContactSearchView o){owner = o;}
	@Override
	public final void afterTextChanged(Editable arg0) {
		owner.searchText = owner.searchEdit.getText().toString();
		// Cancelling the pending run means typing "a" then "b" 200 ms apart filters once, with
		// "ab", at 700 ms.
		owner.handler.removeCallbacks(owner.searchRunnable);
		owner.handler.postDelayed(owner.searchRunnable, 500);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
		
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
		
	}

}
