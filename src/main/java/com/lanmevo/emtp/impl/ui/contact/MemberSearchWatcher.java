package com.lanmevo.emtp.impl.ui.contact;

import android.text.Editable;
import android.text.TextWatcher;

final class MemberSearchWatcher implements TextWatcher{
	final GroupMemberEditor owner;
	MemberSearchWatcher(GroupMemberEditor o){owner = o;}
	@Override
	public final void afterTextChanged(Editable arg0) {
		owner.searchText = owner.searchEdit.getText().toString();
		// Cancel, then repost: the filter runs once, 500 ms after the last edit.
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
