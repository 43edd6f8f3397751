/*
 * Filters an adapter's contacts for a search text on the filter's worker thread and hands the list
 * back to the adapter on publish. An empty text yields all contacts or none, depending on showAll.
 * Otherwise a contact matches when its phone, mobile, name, pinyin initials or pinyin starts with
 * the lowercased text. For lists without showAll, digit-only text can also match the pinyin fields
 * through phone-keypad letters.
 */
package com.lanmevo.emtp.impl.ui.contact;

import android.text.TextUtils;
import android.widget.Filter;

import java.util.ArrayList;

final class ContactFilter extends Filter {
	private String[] t9Letters = { "abc", "def", "ghi", "jkl", "mno", "pqrs",
			"tuv", "wxyz" };
    
    /**
     * Returns true when each digit of t9 maps to a keypad group that contains the character of
     * text at the same position. For example, "64" matches "mh", since 6 gives mno and 4 gives
     * ghi. Digits 0 and 1 never match.
     */
    private boolean matchesT9(String t9, String text) {
    	boolean result = false;
    	int length = text.length();
    	// Text shorter than the digits cannot match.
    	if (t9.length() > length) {
    		return result;
    	}
        for (int i = 0, len = t9.length(); i < len; i++) {
            final char c = t9.charAt(i);
            if (c < '2' || c > '9') {
            	return result;
            }			
            if(t9Letters[c - '2'].indexOf(text.charAt(i)) < 0) {
            	return result;
            }
        }      
        return true;
    }
	
	ContactFilter(ContactAdapter adapter) {
		this.adapter = adapter;
	}
	
	final ContactAdapter adapter;

	@Override
	protected final FilterResults performFiltering(CharSequence filter) {
		FilterResults result = new FilterResults();
		if (filter == null || filter.length() == 0) {
			if (adapter.showAll) {
				result.values = adapter.allContacts;
				result.count = adapter.allContacts.size();
			}
			else {
				result.values = new ArrayList();
				result.count = 0;
			}
			return result;
		}
		ArrayList fc = new ArrayList(this.adapter.allContacts.size());
		String text = filter.toString().toLowerCase();
		boolean digitsOnly = TextUtils.isDigitsOnly(text);
		// A copy: a reload replaces and then empties the list, and members leave a group's list,
		// on the main thread while this runs.
		ArrayList all = (ArrayList) adapter.allContacts.clone();
		for (int i = 0, size = all.size(); i < size; i++) {
			Contact c = (Contact) all.get(i);
			// Only the search text is lowercased; each field is compared as stored.
			if (c.phone.startsWith(text)) {
				fc.add(c);
			} else if (c.mobile.startsWith(text)) {
				fc.add(c);
			} else if (c.name.startsWith(text)) {
				fc.add(c);
			} else if (c.pinyinInitials.startsWith(text)) {
				fc.add(c);
			} else if (c.pinyin.startsWith(text)) {
				fc.add(c);
			} else if (digitsOnly && !adapter.showAll) {
				if (matchesT9(text, c.pinyinInitials))
                    fc.add(c);
				else if(matchesT9(text, c.pinyin))
                    fc.add(c);
            }
		}
		result.values = fc;
		result.count = fc.size();
		return result;
	}
    
    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        adapter.visibleContacts = (ArrayList) results.values;
        // An empty result invalidates the data set instead of only notifying a change.
        if (results.count > 0) {
        	adapter.notifyDataSetChanged();
        } else {
        	adapter.notifyDataSetInvalidated();
        }
    }
}
